/*
 * Constants are read by name through toString, so each name must match the key's spelling.
 */
package com.app.visitas.formgenerator;

/**
 * Keys of a field object in the form text.
 */
public enum TypeFieldProperty {
	Name, Type, Label, Hint, Required, Remember
}
