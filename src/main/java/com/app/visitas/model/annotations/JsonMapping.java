/*
 * Runtime-retained annotation holding optional import and export key names, both defaulting to
 * empty strings.
 */
package com.app.visitas.model.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonMapping {
    String importKey() default "";
    String exportKey() default "";
}
