/*
 * Extends a Volley JSON-array request so that, before the usual parse, each element of the
 * response array is dispatched by its "function" string to a static Mivetra handler along with its
 * "params" object. Dispatch runs on the thread that calls parseNetworkResponse; only add_act is
 * posted to the Activity's UI thread. The ui_sb command may also build and store an inbox message
 * from its params. Whatever the dispatch does, the base JsonArrayRequest parse then builds the
 * response handed to the listener.
 */
package mivetra.android_wis;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;

/**
 * Request whose response array is also read as a list of commands. Each object names a "function"
 * and carries "params", and the commands run during the network parse step (add_act is handed on
 * to the activity's UI thread).
 */
public class CustomRequest extends JsonArrayRequest {
    /**
     * Caller-supplied Activity, passed as the context to ui_sb and the inbox calls; add_act calls
     * runOnUiThread on it directly.
     */
    Activity activity;

    public CustomRequest(int method, String url, @Nullable JSONArray jsonRequest,
                         Response.Listener<JSONArray> listener, @Nullable Response.ErrorListener errorListener, Activity mtx) {
        super(method, url, jsonRequest, listener, errorListener);
        activity = mtx;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with utf-8 used when the header
            // names none.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            // A body that is not a JSON array throws JSONException here, so no command runs; the
            // base parse below then reports its own parse error.
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONObject veri_json = null;
            String function = "";
            if (jsonArray != null) {


                for (int i = 0;
                     i < jsonArray.length(); i++) {
                    veri_json = jsonArray.getJSONObject(i);

                    // The name is declared outside the loop, so the previous element's value is
                    // passed in as the first argument.
                    function = Mivetra.tryCatch(function, "function", "", veri_json);


                    // Any exception other than JSONException or UnsupportedEncodingException
                    // escapes this method. Examples are NumberFormatException at the TTL parse and
                    // any exception from the Mivetra handlers.
                    JSONObject params = Mivetra.tryCatchJson(veri_json, "params");
                    // Names that match no case are skipped without error, and later elements still
                    // run.
                    switch (function) {

                        case "_sc":
                            Mivetra._sc(params);
                            break;

                        case "_sl":
                            Mivetra._sl(params);


                            break;
                        case "ui_sb":

                            // Under the "React-Native" platform value, ui_sb is skipped entirely,
                            // including the inbox write below.
                            if (Mivetra.parametermap.get("_wis_plt")!=null&&Mivetra.parametermap.get("_wis_plt").equals("React-Native")){
                                Log.v("mivetra_log","not called ui_sb in react native");
                            }
                            else
                            {
                                Mivetra.ui_sb(activity,params);
                                if(Mivetra.isEnabledAppInbox(activity))
                                {

                                    params.put("wisibxchannel","campaign");
                                    if(params.isNull("wisibxr"))
                                    {

                                        // Status "2" is what WisInbox counts as unread, so a
                                        // campaign message without an explicit status arrives
                                        // unread.
                                        params.put("wisibxr","2");
                                    }
                                    if(Mivetra.hasInboxMessage(activity,params).equals("write"))
                                    {

                                        // The TTL string is scaled by 60 and offset by
                                        // Mivetra.current_time, so "30" with current_time 1000
                                        // gives 2800. A missing key throws JSONException and stops
                                        // the remaining elements; a non-numeric value throws
                                        // NumberFormatException.
                                        long ibxdate=Integer.parseInt( params.getString("wisibxttl"))*60;
                                         ibxdate+=Mivetra.current_time;
                                        // WisInbox.pop evicts by the smallest wisibxtimeout, and
                                        // checkMessages deletes a message once current_time
                                        // exceeds it.
                                        params.put("wisibxdate",Mivetra.current_time);
                                        params.put("wisibxtimeout", ibxdate);
                                        // fromJson keeps only keys that equal declared field names
                                        // of WisInboxMessage.
                                        String message= WisInboxHelper.fromJson(params, WisInboxMessage.class);
                                        Mivetra.setInboxMessage(activity,message);
                                    }
                                }
                            }

                            break;
                        case "add_act":
                            // The action's _runa/_runar callbacks construct the activity's class,
                            // which needs the UI thread, not this network thread.
                            final JSONObject actParams = params;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Mivetra.add_act(actParams);
                                }
                            });

                            break;
                        case "add_lbl":
                            Mivetra.add_lbl(params);

                            break;


                    }

                }

            }
        } catch (JSONException e) {

            // Errors stop the remaining commands, but those that already ran are not undone.
            e.getMessage();
        } catch (UnsupportedEncodingException e) {
            e.getMessage();

        }


        // The base parse decodes the same bytes again, so the listener gets the full array even
        // when dispatch stopped part way.
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        super.deliverResponse(response);

    }
}
