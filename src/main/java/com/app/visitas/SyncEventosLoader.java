package com.app.visitas;

import android.content.Context;
import android.os.AsyncTask;

import com.app.visitas.Services.Database.EventoRepository;
import com.app.visitas.model.Evento;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends every stored Evento to the server in one updateEventos call, then deletes them locally
 * after a success reply.
 */
public class SyncEventosLoader extends AsyncTask<Void, Void,Void> {
    public interface CallBack{
        void OnSyncEventos(boolean pResult);
    }
    Context mContext;
    CallBack mCallBack;
    public SyncEventosLoader(Context context,CallBack callBack){
        mContext=context;
        mCallBack=callBack;
    }

    EventoRepository rep;
    void eliminarEventos(List<Evento> all){
        rep.delete(all);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try{
            rep=EventoRepository.getInstance(mContext);
            JSONArray eventos=new JSONArray();
            List<Evento> all=rep.getAll();

            for (Evento ev:all){
                eventos.put(ev.toJson());
            }

            // With no stored events, no request is sent.
            if(all!=null && all.size()>0) {
                String url = "?action=updateEventos";
                String response = ApiHelper.genericCall(url, eventos.toString());
                JSONObject res=new JSONObject(response);
                // Local events are removed only once the server confirms the upload
                if(res.has("result") && res.getString("result").equals("success")) {
                    // Deletes exactly the list that was serialized and sent.
                    eliminarEventos(all);
                }
            }
        }catch(Exception err){
            // Network or JSON failures are only logged. The events stay stored and are sent again
            // on a later run.
            err.printStackTrace();
        }
        return null;
    }
}
