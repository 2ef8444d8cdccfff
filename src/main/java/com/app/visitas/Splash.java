/*
 * Shows a splash screen that makes sure four runtime permissions are granted, then waits one
 * second and replaces itself in fragment_container with the main menu or the login screen.
 * onCreateView starts the permission request through solicitarPermisos. The outcome arrives either
 * through onRequestPermissionsResult, which calls navegar, or through onResume, which moves on by
 * itself when everything is already granted. When AppState's REMEMBER preference is set, a
 * SyncDataTask runs behind a progress display and its onFinish callback shows the menu. Otherwise
 * the login fragment is shown directly.
 */
package com.app.visitas;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.visitas.model.SyncDataTask;

public class Splash extends Fragment{
    View main_view;
    /**
     * onRequestPermissionsResult compares its granted count with this array's length, and
     * solicitarPermisos checks the same four permissions one by one, so the three must stay in
     * step.
     */
    String[] permisos ={
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    String Call;
    // Set once the next screen is on its way, so the permission answer and the resume that
    // follows it don't both go on.
    boolean navegando;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        main_view =inflater.inflate(R.layout.splash, container, false);

        solicitarPermisos();

        return main_view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Navigation happens only if every requested permission comes back granted. A denied
        // entry, or fewer results than requested permissions, shows the retry dialog instead.
        int GrantedPermisosCounter=0;
        for(int result:grantResults){
            if(result==PackageManager.PERMISSION_GRANTED){
                GrantedPermisosCounter+=1;
            }
        }
        if(GrantedPermisosCounter!=permisos.length){
            new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage("Debe conceder todos los permisos solicitados por la aplicación para continuar")
                    .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If all four permissions are granted by the time Reintentar is
                            // pressed, solicitarPermisos makes no request, so no result comes back
                            // here.
                            solicitarPermisos();
                        }
                    })
                    .show();
        }else{
            navegar();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume(){
        super.onResume();
        // While a permission is missing, the answer to the request goes on through navegar.
        for (String permiso : permisos)
            if (ContextCompat.checkSelfPermission(getActivity(), permiso) != PackageManager.PERMISSION_GRANTED)
                return;
        // navegar and onResume each set the flag before posting, so whichever runs first is the
        // only one that schedules the move.
        if (navegando)
            return;
        navegando = true;
        // The Handler is bound to the looper of the thread running onResume, which is the main
        // thread, so the posted Runnable can run fragment transactions when it fires 1000 ms
        // later.
        Handler h=new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(AppState.preference.getREMEMBER()){
                    // Unlike navegar, this path starts AppState's services before the sync begins.
                    AppState.startServices(getActivity());
                    SyncDataTask task=new SyncDataTask();
                    task.onFinish=new Runnable() {
                        @Override
                        public void run() {
                            AppState.Hide_Progress();
                            Menu_principal menu_principal = new Menu_principal();
                            FragmentTransaction fragmentTransaction = AppState.fr_manager.beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container, menu_principal, "Menu Principal");
                            fragmentTransaction.commit();
                        }
                    };
                    task.execute(getActivity());
                    // The progress display is shown right after the task starts. It is hidden only
                    // by onFinish, just before the menu replaces this fragment.
                    AppState.Show_Progress("Loading...", 0L);
                }else
                {
                    Login lg_fg=new Login();
                    FragmentTransaction fr_tr=AppState.fr_manager.beginTransaction();
                    fr_tr.replace(R.id.fragment_container,lg_fg);
                    fr_tr.commit();
                }
            }
        },1000);
    }



    /**
     * When any one permission is missing, all four are requested together with request code 1, and
     * onRequestPermissionsResult does not read the code. When all are already granted, nothing is
     * requested and onResume does the navigation.
     */
    void solicitarPermisos(){
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.INTERNET) !=PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) !=PackageManager.PERMISSION_GRANTED
                ){
            requestPermissions(permisos,1);
        }
    }

    void navegar(){
        // Reached from the permission result. Returns at once if onResume has already scheduled
        // the move.
        if (navegando)
            return;
        navegando = true;
        Handler h=new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(AppState.preference.getREMEMBER()){
                    SyncDataTask task=new SyncDataTask();
                    task.onFinish=new Runnable() {
                        @Override
                        public void run() {
                            AppState.Hide_Progress();
                            Menu_principal menu_principal = new Menu_principal();
                            FragmentTransaction fragmentTransaction = AppState.fr_manager.beginTransaction();
                            // The menu is added here with an empty tag, while onResume's path tags
                            // it "Menu Principal", so a lookup by that tag finds only the latter.
                            fragmentTransaction.replace(R.id.fragment_container, menu_principal, "");
                            fragmentTransaction.commit();
                        }
                    };
                    task.execute(getActivity());
                    AppState.Show_Progress("Loading...", 0L);
                }else
                {
                    Login lg_fg=new Login();
                    FragmentTransaction fr_tr=AppState.fr_manager.beginTransaction();
                    fr_tr.replace(R.id.fragment_container,lg_fg);
                    fr_tr.commit();
                }
            }
        },1000);
    }


}
