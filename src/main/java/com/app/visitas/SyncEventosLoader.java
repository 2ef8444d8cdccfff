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
 * after a success reply. The callback, when given, is then told whether the run succeeded
 * (nothing to send counts as success).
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
    boolean mResult;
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
            mResult = true;
            if(all!=null && all.size()>0) {
                String url = "?action=updateEventos";
                String response = ApiHelper.genericCall(url, eventos.toString());
                JSONObject res=new JSONObject(response);
                // Local events are removed only once the server confirms the upload
                mResult = res.has("result") && res.getString("result").equals("success");
                if(mResult) {
                    // Deletes exactly the list that was serialized and sent.
                    eliminarEventos(all);
                }
            }
        }catch(Exception err){
            // Network or JSON failures are logged and reported as a failed run. The events stay
            // stored and are sent again on a later run.
            mResult = false;
            err.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if(mCallBack!=null)
            mCallBack.OnSyncEventos(mResult);
    }
}
