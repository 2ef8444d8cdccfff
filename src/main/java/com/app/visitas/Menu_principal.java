/*
 * Lets the user open one of four lists or log out. abrir places the chosen list fragment in the
 * shared container through AppState.fr_manager. salir replaces the menu with a new Login screen
 * and adds nothing to the back stack.
 */
package com.app.visitas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.visitas.Services.Database.EventoRepository;
import com.app.visitas.Services.LocationService;
import com.app.visitas.model.Evento;

/**
 * Main menu: opens the lists with back stack, so Back returns here; Salir logs out.
 */
public class Menu_principal extends Fragment {
    View main_view;
    Button btn_entregas;
    Button btn_visitas;
    Button btn_recogidas;
    Button btn_cajas;
    Button btn_salir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.menu_principal, container, false);

        btn_entregas = main_view.findViewById(R.id.btn_entregas);
        btn_visitas = main_view.findViewById(R.id.btn_visitas);
        btn_recogidas = main_view.findViewById(R.id.btn_recogidas);
        btn_cajas = main_view.findViewById(R.id.btn_cajas);
        btn_salir = main_view.findViewById(R.id.btn_salir);

        btn_entregas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new fragment, so a list never keeps state from an earlier
                // visit.
                abrir(new ListValues());
            }
        });
        btn_visitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrir(new ListValuesVisitas());
            }
        });
        btn_recogidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrir(new ListRecogidas());
            }
        });
        btn_cajas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrir(new ListBoxes());
            }
        });
        btn_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salir();
            }
        });

        return main_view;
    }

    void abrir(Fragment fragment) {
        FragmentTransaction transaction = AppState.fr_manager.beginTransaction();
        // Popping this entry rebuilds the menu's view in place of the list.
        transaction.addToBackStack("menu");
        // The list gets an empty tag.
        transaction.replace(R.id.fragment_container, fragment, "");
        transaction.commit();
    }

    /**
     * Stores the LOGOUT event, forgets the login, stops the tracking and shows Login.
     */
    void salir() {
        // The LOGOUT event is stored with the current user, which salir does not clear from the
        // preferences.
        EventoRepository.getInstance(getActivity()).create(new Evento(Evento.LOGOUT, AppState.preference.getUSER()));
        AppState.preference.setREMEMBER(false);
        // Stops the same service class that AppState.startServices started at login.
        getActivity().stopService(new Intent(getActivity(), LocationService.class));

        Login lg_fg = new Login();
        FragmentTransaction fr_tr = AppState.fr_manager.beginTransaction();
        // Replaces without the back stack, so Back from Login does not return to this menu.
        fr_tr.replace(R.id.fragment_container, lg_fg);
        fr_tr.commit();
    }
}
