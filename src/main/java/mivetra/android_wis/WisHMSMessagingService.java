/*
 * Receives HMS Push callbacks. A new token is stored in "wis_defaults" and reported once through a
 * Mivetra "push" request, gated by the "_token_state" flag. Data messages with a non-empty map are
 * passed to Mivetra.buildNotification.
 */
package mivetra.android_wis;

import android.content.SharedPreferences;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * HMS counterpart of MivetraMessagingService. It does the same token bookkeeping, but records
 * wissubstype "13" and reads data through getDataOfMap.
 */
public class WisHMSMessagingService extends HmsMessageService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try{
            SharedPreferences wis_shared = this.getSharedPreferences("wis_defaults", MODE_PRIVATE);
            SharedPreferences.Editor wis_editor = wis_shared.edit();
            wis_editor.putString("wis_token",s);
            wis_editor.putString("wissubstype","13");
            // The type is saved before createRequest runs, alongside the token.
            wis_editor.commit();
            if(wis_shared.getString("_token_state",null)==null){
                wis_editor.putString("_token_state","false");
                wis_editor.commit();
            }
            Log.v("mivetra_log"," token : "+s );
            // Only an absent or "false" flag leads to a request; once "true", later tokens are
            // stored but not reported.
            if(wis_shared.getString("_token_state",null)!=null&&wis_shared.getString("_token_state",null).equals("false")){
                wis_editor.putString("_token_state","true");
                wis_editor.commit();
                Map<String, String> wis_token_param = new HashMap<String, String>();
                wis_token_param.put("s", Mivetra.s);
                String push_request= Mivetra.createRequest("push",wis_token_param, getApplicationContext());
                // An empty string from createRequest means no request is sent.
                if(!push_request.equals("")){
                    Mivetra.sendRequest(push_request);
                }

            }
        }
        catch (Exception e){
            e.getMessage();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try{
            // The map is fetched twice, once for the size check and once to pass on.
            if(remoteMessage.getDataOfMap().size()>0){
                Mivetra.buildNotification(remoteMessage.getDataOfMap(),getApplicationContext());
            }

        }
        catch (Exception error){
            error.getMessage();
        }
    }
}
