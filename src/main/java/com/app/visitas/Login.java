/*
 * Checks the typed credentials with the server on a background thread and moves on when the reply
 * says success. LoginTask keeps the user name from doInBackground for onPostExecute. ingresar then
 * stores the user and the remember flag, logs a LOGIN Evento and starts the location service.
 * Finally it runs a SyncDataTask whose onFinish swaps in Menu_principal.
 */
package com.app.visitas;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.visitas.Services.Database.EventoRepository;
import com.app.visitas.model.Evento;
import com.app.visitas.model.SyncDataTask;

import org.json.JSONObject;

/**
 * User and password screen. A good login is remembered, so the next start goes straight to the
 * sync and Menu_principal.
 */
public class Login extends Fragment {
    View main_view;
    EditText tb_usuario;
    EditText tb_password;
    Button btn_ingresar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.login, container, false);

        tb_usuario = main_view.findViewById(R.id.tb_usuario);
        tb_password = main_view.findViewById(R.id.tb_password);
        btn_ingresar = main_view.findViewById(R.id.btn_ingresar);

        btn_ingresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String usuario = tb_usuario.getText().toString();
                String password = tb_password.getText().toString();
                // Empty fields stop here with a message and send no request; the text is not
                // trimmed, so a field holding only spaces passes.
                if (usuario.length() == 0 || password.length() == 0) {
                    Toast.makeText(getActivity(), "Ingrese usuario y contraseña", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppState.hideKeyboard(getActivity());
                new LoginTask().execute(usuario, password);
            }
        });

        return main_view;
    }

    /**
     * Calls the server off the main thread; params are user and password.
     */
    class LoginTask extends AsyncTask<String, Void, String> {
        /**
         * Set on the worker thread and read in onPostExecute, which runs after doInBackground
         * returns, so it is always set by then.
         */
        String usuario;

        @Override
        protected String doInBackground(String... params) {
            usuario = params[0];
            return ApiHelper.login(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // result is either the server reply or ResultError, whose result is "error", so a
                // failed call reaches the same message as wrong credentials.
                JSONObject json = new JSONObject(result);
                // Any value other than "success", a missing result key, or text that is not JSON
                // ends at the message below.
                if (json.getString("result").equals("success")) {
                    ingresar(usuario);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(getActivity(), "Usuario o contraseña incorrectos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same step as Splash's remembered path: a sync behind the progress dialog, then
     * Menu_principal.
     */
    void ingresar(String usuario) {
        // A REMEMBER of true is what lets the next start skip this screen; Menu_principal.salir
        // sets it back to false.
        AppState.preference.setUSER(usuario);
        AppState.preference.setREMEMBER(true);
        // The LOGIN event is saved locally with the user name, after the user is stored.
        EventoRepository.getInstance(getActivity()).create(new Evento(Evento.LOGIN, usuario));
        AppState.startServices(getActivity());

        SyncDataTask task = new SyncDataTask();
        task.onFinish = new Runnable() {
            @Override
            public void run() {
                AppState.Hide_Progress();
                Menu_principal menu_principal = new Menu_principal();
                FragmentTransaction fragmentTransaction = AppState.fr_manager.beginTransaction();
                // Uses replace without the back stack, so Back from the menu does not return to
                // Login.
                fragmentTransaction.replace(R.id.fragment_container, menu_principal, "Menu Principal");
                fragmentTransaction.commit();
            }
        };
        task.execute(getActivity());
        // 0L keeps the dialog a spinner with no bar, and the dialog cannot be cancelled, so only
        // the Hide_Progress in onFinish removes it.
        AppState.Show_Progress("Cargando...", 0L);
    }
}
