/*
 * Wraps one Volley GET so that only a successful JSON object answer reaches the caller's Json
 * callback. The answer is passed on as Volley parsed it. Any failure ends in the empty error
 * listener, and the callback is then not called at all.
 */
package mivetra.android_wis;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * GET of a tracking server address whose JSON object answer goes to a Json callback. It runs on
 * Mivetra's request queue, which must be set before use.
 */
public class ServerRequest {
    public void requestMessage(String url, final Json callback, int timeout) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.getData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The timeout is in milliseconds, with one retry. Before the retry, Volley adds timeout
        // times the 1.0 multiplier, so a 3000 ms first try gets 6000 ms on its second try.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0F));
        // The shared tag lets the queue cancel all of these requests together by tag.
        request.setTag("Mivetra");
        Mivetra.queue.add(request);
    }
}
