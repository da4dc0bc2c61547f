/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved in the "wis_defaults"
 * preferences and, while the "_token_state" flag there is absent or "false", is reported once
 * through a Mivetra "push" request. Data messages go to Mivetra.buildNotification. The overloads
 * that take a Context repeat these steps against a caller-supplied context instead of the
 * service's own.
 */
package mivetra.android_wis;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase service that stores the push token and passes data messages to
 * Mivetra.buildNotification.
 */
public class MivetraMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try{
            // The token and the subscription type "4" are written before createRequest is called.
            SharedPreferences wis_shared = this.getSharedPreferences("wis_defaults", MODE_PRIVATE);
            SharedPreferences.Editor wis_editor = wis_shared.edit();
            wis_editor.putString("wis_token",s);
            wis_editor.putString("wissubstype","4");
            wis_editor.commit();
            // A first run leaves the flag absent; setting it to "false" here makes the check below
            // send the request immediately.
            if(wis_shared.getString("_token_state",null)==null){
                wis_editor.putString("_token_state","false");
                wis_editor.commit();
            }
            Log.v("mivetra_log"," token : "+s );
            // The flag becomes "true" before the request is built, so later tokens send no push
            // request even if this one produced an empty string.
            if(wis_shared.getString("_token_state",null)!=null&&wis_shared.getString("_token_state",null).equals("false")){
                wis_editor.putString("_token_state","true");
                wis_editor.commit();
                Map<String, String> wis_token_param = new HashMap<String, String>();
                wis_token_param.put("s", Mivetra.s);
                String push_request= Mivetra.createRequest("push",wis_token_param, getApplicationContext());
                // An empty string from createRequest means there is nothing to send.
                if(!push_request.equals("")){
                    Mivetra.sendRequest(push_request);
                }

            }
        }
        catch (Exception e){
            // Any failure is swallowed; the flag may already be "true" at that point.
            e.getMessage();
        }



    }
    /**
     * Same flow as onNewToken(String) through the given context's preferences, except that it
     * writes no "wissubstype" and logs nothing.
     */
    public void onNewToken(String s,Context mtx) {
        super.onNewToken(s);
        try {
            SharedPreferences wis_shared = mtx.getSharedPreferences("wis_defaults", MODE_PRIVATE);
            SharedPreferences.Editor wis_editor = wis_shared.edit();
            wis_editor.putString("wis_token", s);
            wis_editor.commit();
            if (wis_shared.getString("_token_state", null) == null) {
                wis_editor.putString("_token_state", "false");
                wis_editor.commit();
            }
            if (wis_shared.getString("_token_state", null) != null && wis_shared.getString("_token_state", null).equals("false")) {
                wis_editor.putString("_token_state", "true");
                wis_editor.commit();
                Map<String, String> wis_token_param = new HashMap<String, String>();
                wis_token_param.put("s", Mivetra.s);
                String push_request= Mivetra.createRequest("push",wis_token_param, mtx.getApplicationContext());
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
       try {
           // Messages with an empty data map, such as notification-only messages, are ignored.
           if (remoteMessage.getData().size() > 0) {
               Mivetra.buildNotification(remoteMessage.getData(), getApplicationContext());
           }
       }
       catch (Exception e){
           e.getMessage();
       }

    }
    /**
     * Same as onMessageReceived(RemoteMessage), but the notification is built with the supplied
     * context's application context.
     */
    public void onMessageReceived(RemoteMessage remoteMessage, Context mtx) {
        try {
            if (remoteMessage.getData().size() > 0) {
                Mivetra.buildNotification(remoteMessage.getData(), mtx.getApplicationContext());
            }
        }
        catch (Exception e){
            e.getMessage();
        }

    }
}
