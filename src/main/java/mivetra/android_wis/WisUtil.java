package mivetra.android_wis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WisUtil {

    private static Context context;
    private static Long  ctime = (new Date()).getTime() / 1000;
    private static Integer sec = 60;

    /**
     * constructor function
     * @param context
     */
    public WisUtil(Context context) {
        WisUtil.context = context;
    }

    public WisUtil() {

    }

    /**
     * run the functions
     * @param type
     * @param params
     */
    public void run_functions(String type, JSONObject params) {
        try {
            JSONObject run = null;
            if(params.getString("run")!=null)
                run = params.getJSONObject("run");
            if(run==null)
                return;
            if(run.getJSONArray("functions")!=null) {
                JSONArray funcs = run.getJSONArray("functions");
                for(int j = 0; j < funcs.length(); j++) {
                    JSONObject fun = funcs.getJSONObject(j);
                    String funcType = fun.getString("type");
                    if(funcType.equals(type)) {
                        String methodName = fun.getString("name");
                        String classn = fun.getString("class");
                        if(classn.equals("wis"))
                            classn = "mivetra.android_wis.WisUtil";
                        if(fun.has("param")) {
                            JSONObject funparam = fun.getJSONObject("param");
                            Iterator<String> jsonKeys = funparam.keys();
                            while(jsonKeys.hasNext()) {
                                String k = jsonKeys.next();
                                params.put(k, funparam.getString(k));
                            }
                        }
                        Mivetra.invokeMethodwithJSON(context, methodName, params, classn);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * set the cookie
     * @param cookie_field
     */
    public void sc(JSONObject cookie_field) {
        Log.v("mivetra_log", "setcookie called");
        SharedPreferences prefs = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String cookie_name = "";
        String cookie_value = "";
        String cookie_timeout = "0";
        long time = 0;
        try {
            cookie_name = cookie_field.getString("cookie_name");
            cookie_value = cookie_field.getString("cookie_value");
            cookie_timeout = cookie_field.optString("cookie_timeout", null);
            ctime = (new Date()).getTime() / 1000;
            if(cookie_timeout == null || cookie_timeout.equals("0") || !Mivetra.isNumeric(cookie_timeout))
                time = 0;
            else
                time = ctime + Long.parseLong(cookie_timeout) * sec;
            Log.v("mivetra_log", "cookie attr : "+cookie_name + " " + cookie_value + " " + cookie_timeout);
            editor.putString(cookie_name, cookie_value + " " + time);
            editor.apply();
        }
        catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * get the cookie
     * @param cookie_field
     * @return
     */
    public String gc(JSONObject cookie_field) {
        SharedPreferences prefs = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);

        String cookie_name = "";
        String cookie_value = "";
        String del = " ";
        try {
            cookie_name = cookie_field.getString("cookie_name");
            if(cookie_name!=null) {
                if(prefs.getString(cookie_name, null)!=null)
                    cookie_value = prefs.getString(cookie_name, "0");
            }
            if(cookie_value.contains(del)) {
                String[] arr = cookie_value.split(" ");
                cookie_value = arr[0];
            }
            return cookie_value;
        }
        catch (Exception ex) {
            ex.getMessage();
        }

        return cookie_value;
    }

    /**
     * increment the cookie
     * @param cookie_field
     */
    public void ic(JSONObject cookie_field) {
        Log.v("mivetra_log", "inc cookie called");
        SharedPreferences prefs = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String cookie_name = "";
        String cookie_value = "0";
        String del = " ";
        String cookie_timeout = "0";
        long time = 0;
        try {
            cookie_name = cookie_field.getString("cookie_name");
            if(cookie_name!=null) {
                if(prefs.getString(cookie_name, null)!=null)
                    cookie_value = prefs.getString(cookie_name, "0");
                if(cookie_value.contains(del)) {
                    String[] arr = cookie_value.split(" ");
                    cookie_value = arr[0];
                }
            }
            cookie_timeout = cookie_field.optString("cookie_timeout", null);
            Log.v("mivetra_log", "first cookie attr : "+cookie_name + " " + cookie_value + " " + cookie_timeout);
            ctime = (new Date()).getTime() / 1000;
            if(cookie_timeout == null || cookie_timeout.equals("0") || !Mivetra.isNumeric(cookie_timeout))
                time = 0;
            else
                time = ctime + Long.parseLong(cookie_timeout) * sec;
            if(cookie_value!=null && Mivetra.isNumeric(cookie_value)) {
                int cookie_value_int = Integer.parseInt(cookie_value);
                cookie_value_int += 1;
                cookie_value = String.valueOf(cookie_value_int);
            }
            Log.v("mivetra_log", "second cookie attr : "+cookie_name + " " + cookie_value + " " + cookie_timeout);
            editor.putString(cookie_name, cookie_value + " " + time);
            editor.apply();
        }
        catch (Exception ex) {
            ex.getMessage();
        }
    }

    public void sv(Activity c, String ele) {
    }

    public void gv(Activity c, String ele)
    {

    }
}
