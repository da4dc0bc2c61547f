package mivetra.android_wis;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * All state is static and shared. wis_cookie, editor, queue and activity must be set before these
 * methods are called. Times are in seconds since the epoch, and second turns minute values into
 * seconds.
 */
public class Mivetra {

    public static boolean isWis_success() {
        return wis_success;
    }

    /**
     * Assigns a static field, so the map is shared by every instance and kept by reference.
     */
    public void setAllowedFunctions(Map<String, Map<String,String>> allowedFunctions) {
        Mivetra.allowedFunctions = allowedFunctions;
    }
    protected static Map<String,Map<String,String>> allowedFunctions = null;

    /**
     * Assigns a static field, so the list is shared by every instance and kept by reference.
     */
    public void setAllowedDomains(ArrayList<String> allowedDomains) {
        Mivetra.allowedDomains = allowedDomains;
    }
    protected static ArrayList<String> allowedDomains = null;

    public static void setWis_success(boolean wis_success) {
        Mivetra.wis_success = wis_success;
    }

    public static boolean wis_success;


    protected interface pageHalfwayDown{
        void onPageHalfwayDown();
    }
    /**
     * One listener per event type. Each add_act call for that type overwrites it.
     */
    protected static pageEnd pageEndListener;
    protected static pageDownUp pageDownUpListener;
    protected static shake shakeListener;
    protected static scrollStart scrollStartListener;
    protected static pageHalfwayDown pageHalfwayDownListener;
    protected interface pageStart{
        void onPageStart();
    }
    protected interface pageEnd{
        void onPageendEvent();
    }
    protected interface pageDownUp{
        void onPageDownUpEvent();
    }
    protected interface shake{
        void onShakeEvent();
    }
    protected interface scrollStart{
        void onScrollStartEvent();
    }

    protected static custom customListener;
    protected static customAction customActionListener;
    protected static customLabel customLabelListener;
    protected static pageStart pageStartListener;


    protected interface custom{
        void onCustomEvent();
    }

    protected interface customAction{
        void onCustomEventInAction();
    }
    protected interface customLabel{
        void onCustomEventInLabel();
    }

    protected static void setListener(pageEnd listener)  {
        pageEndListener = listener;
    }

    protected static void setListener(pageDownUp listener)  {
        pageDownUpListener = listener;
    }

    protected static void setListener(shake listener)  {
        shakeListener = listener;
    }

    protected static void setListener(scrollStart listener)  {
        scrollStartListener = listener;
    }

    protected static void setListener(pageHalfwayDown listener)  {
        pageHalfwayDownListener = listener;
    }

    protected static void setListener(pageStart listener)  {
        pageStartListener = listener;
    }

    protected static void setListener(custom listener)  {
        customListener = listener;
    }
    protected static void setListener(customAction listener)  {
        customActionListener = listener;
    }
    protected static void setListener(customLabel listener)  {
        customLabelListener = listener;
    }

    /**
     * Default click cookie lifetime in minutes (one day), used when cend or clcend is missing.
     */
    protected static String _cstto = "1440";
    /**
     * Default for icend in minutes.
     */
    protected static String _csttoi = "60";
    protected static SharedPreferences wis_cookie = null;
    protected static SharedPreferences wis_messages = null;
    protected static SharedPreferences.Editor editor = null;
    protected static String _cburl = "//wis.mivetra.com/";
    protected static String s = "";
    protected static String sscookie = "0";
    /**
     * Multiplier from minutes to seconds. The cend, icend, clcend and lto values are minutes, so
     * "1440" becomes 86400 seconds (one day).
     */
    protected static Integer second = 60;
    protected static String s_top = "10";
    protected static String s_btm = "0";
    protected static String s_end = "10";
    protected static String shkthr = "3";
    protected static String shkto;
    /**
     * In epoch seconds, taken when the class loads and again by execute and by each tracking,
     * click, action, label and push call. Every "r" parameter and every expiry is measured from it.
     */
    protected static Long current_time = (new Date().getTime())/1000;
    protected static Activity activity = null;
    protected static String secureflag = "0";
    protected static String _runc = "";
    protected static String _runi = "";
    protected static String _runa = "";
    protected static String _runv = "";
    protected static String _runar = "";
    protected static String _vto = "";
    protected static String _req_to = "";
    protected static String link = "";
    protected static Map<String,String> parametermap = null;
    protected static String eventname = "";
    private static boolean eventflg = false;
    private static Dialog dialog;
    private static View imageLayoutView;
    private static View webview;
    private static String cat = "";
    static ArrayList<String> listOfContent = new ArrayList<String>();
    static int closecounter = 0;
    protected static int request_timeout = 0;
    private static Timer timer = null;
    private static Timer timer_close = null;
    private static OrientationEventListener orientationEventListener = null;
    protected static RequestQueue queue = null;
    protected static String allowedOrientation = "0";
    private static Context context = null;
    private static String _groupname = "";
    private static List<String> adetail = new ArrayList<String>();
    private static List<String> adetailBackup = new ArrayList<String>();
    private static int _adetailmaxbyte = 13000;
    private static String _adetaildecimalchar = ".";

    private Mivetra() {}

    /**
     * Writes static fields, so every instance shares them, and the last constructed instance
     * decides the endpoint and site id for all.
     */
    public Mivetra(String _cburl, String s, String sscookie) {
        Mivetra._cburl = _cburl;
        // a site id like "prefix-123" keeps only the part after the dash
        if (!isNumeric(s) && s.contains("-")) {
            int index = s.indexOf("-");
            s = s.substring(index + 1);
        }
        Mivetra.s = s;
        Mivetra.sscookie = sscookie;
    }

    public static void _clink(JSONObject object) {
        try {
            current_time = (new Date().getTime())/1000;
            // Nothing is tracked until an activity is set, because createRequest needs it.
            if(activity == null) return;
            String base_t ="";
            String zbid = "";
            String vzbid = "";
            String bvw = "";
            // Without wis_cookie, vzbid stays empty. The cookie step at the end then receives a
            // null store.
            if (wis_cookie != null) {
                Map<String,String> impmap = _gcvp("wis_i_",wis_cookie);
                for (Map.Entry<String, String> imp : impmap.entrySet()) {
                    vzbid += imp.getValue()+",";
                }
                // Drops the trailing comma. An empty list stays "".
                if(!vzbid.equals("")) vzbid = vzbid.substring(0,vzbid.length()-1);
            }
            String di = "";
            String at = "";
            String cend = "";
            String icend = "";
            String clcend = "";
            String clickid = "";
            String cckie = "";

            di = tryCatch(di , "di" , "" ,object);
            at = tryCatch(at , "at" , "" ,object);
            bvw = tryCatch(bvw , "bvw" , "0" ,object);
            zbid = tryCatch(zbid , "zbid" , "0" ,object);
            cend = tryCatch(cend , "cend" , _cstto ,object);
            icend = tryCatch(icend , "icend" , _csttoi ,object);
            clcend = tryCatch(clcend , "clcend" , _cstto ,object);
            clickid = tryCatch(clickid , "clickid" , "1" ,object);
            cckie = tryCatch(cckie , "cckie" , "1" ,object);

            Map<String, String> custom = new HashMap<String, String>();
            custom.put("di", di);
            custom.put("at", at);
            custom.put("zbid", zbid);
            custom.put("vzbid", vzbid);
            custom.put("r", current_time.toString());
            custom.put("a", "c");
            // Any bvw other than zero, whether numeric or not, tags the request as coming from a
            // bulk view.
            if(isNumeric(bvw) && Integer.parseInt(bvw)!=0){
                custom.put("wiscfrom","bulkview");
            }else if(!isNumeric(bvw) && !bvw.equals("0")){
                custom.put("wiscfrom","bulkview");
            }
            // The track request is sent before the cookie is written. A failure after this point
            // still leaves the request sent.
            base_t = createRequest("track",custom, activity);
            if(!base_t.equals("")){
                sendRequest(base_t);
            }

            // expiry time of the click cookie, in seconds
            long time_z = 0;
            if(isNumeric(cend)) {
                if (isNumeric(icend) && isNumeric(clcend)) {
                    int max = Math.max(Integer.parseInt(icend), Integer.parseInt(clcend));
                    // Expiry is now plus the larger of icend and clcend, plus cend, all in
                    // minutes. With the defaults icend 60, clcend 1440 and cend 1440, this is max
                    // 1440, then (1440 + 1440) * 60 = 172800 seconds, which is two days.
                    time_z = current_time + (max * second + (Long.parseLong(cend) * second));
                }else{
                    // When icend or clcend is not numeric, 1440 minutes stands in for their
                    // maximum.
                    time_z = current_time + (1440 * second + (Long.parseLong(cend) * second));
                }
            }else if(isNumeric(icend) && isNumeric(clcend)) {
                int max = Math.max(Integer.parseInt(icend),Integer.parseInt(clcend));
                time_z = current_time + (max * second);
            }else{
                time_z = current_time + (1440 * second);
            }
            // No click cookie is written when cckie is "false" or "0", or when hasUniqueCookie
            // already reports one for this zbid and clickid with type "C".
            if(!cckie.equals("false") && !cckie.equals("0") && !hasUniqueCookie(zbid,clickid,"C",wis_cookie)){
                addUniqueCookie(zbid,clickid,time_z,"C",wis_cookie);
            }
        }catch(Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Builds an action from a fixed template: lzbid "1", event PAGEVIEW, lto 43200 minutes. The
     * arguments fill di, pt, v, id, to and lv.
     */
    public boolean add_action(String di , String pt , String v , String id , String to , String lv) {
        boolean result = true;
        JSONObject actionObject = new JSONObject();
        String actionString = "{\"lzbid\":\"1\",\"n\":\"case_action\",\"e\":\"PAGEVIEW\",\"ce\":null,\"lto\":\"43200\",\"st\":\"LS\",\"uvpi\":\"p\",\"ev\":null,\"ev3\":null}";
        try {
            try {
                actionObject = new JSONObject(actionString);
            } catch (JSONException e) {
                result = false;
            }
            try {
                actionObject.put("di", di);
            } catch (JSONException e) {
                result = false;
            }
            try {
                actionObject.put("pt",pt);
            } catch (JSONException e) {
                result = false;
            }
            try {
                actionObject.put("v",v);
            } catch (JSONException e) {
                result = false;
            }
            try {
                actionObject.put("id",id);
            } catch (JSONException e) {
                result = false;
            }
            try {
                actionObject.put("to",to);
            } catch (JSONException e) {
                result = false;
            }
            try {
                actionObject.put("lv",lv);
            } catch (JSONException e) {
                result = false;
            }

            // Called even when result is false. The return value only reports whether one of the
            // puts above failed.
            add_act(actionObject);
        } catch (Exception ex) {
            ex.getMessage();
        }
        return result;
    }

    /**
     * Reads an action definition, builds its track request from the stored impression and click
     * cookies, then checks it now (PAGEVIEW) or registers it for the named page event.
     */
    protected static void add_act(JSONObject object) {
        try {
            current_time = (new Date().getTime())/1000;
            String id = "";
            String lzbid = "";
            String e = "PAGEVIEW";
            String ce = "";
            String v = "1";
            String lv = "";
            String to = "";
            String lto = "";
            String pt = "";
            String di = "";
            String trid = "";
            String wiscmmtyp = "";
            String wiscmmdelay = "";
            String wiscmmid = "";
            String at = "";
            String bvw = "";
            String _spid = "";
            String _spidf = "";
            String _spiid = "";
            String aname = "";
            String substype = "";
            id = tryCatch(id, "id", "", object);
            lzbid = tryCatch(lzbid, "lzbid", "", object);
            e = tryCatch(e, "e", "PAGEVIEW", object);
            ce = tryCatch(ce, "ce", "", object);
            v = tryCatch(v, "v", "1", object);
            lv = tryCatch(lv, "lv", "", object);
            to = tryCatch(to, "to", "0", object);
            lto = tryCatch(lto, "lto", "", object);
            pt = tryCatch(pt, "pt", "", object);
            di = tryCatch(di, "di", "", object);
            trid = tryCatch(trid, "trid", "", object);
            wiscmmtyp = tryCatch(wiscmmtyp, "wiscmmtyp", "", object);
            wiscmmdelay = tryCatch(wiscmmdelay, "wiscmmdelay", "", object);
            wiscmmid = tryCatch(wiscmmid, "wiscmmid", "", object);
            at = tryCatch(at, "at", "", object);
            bvw = tryCatch(bvw, "bvw", "0", object);
            _spid = tryCatch(_spid, "_spid", "0", object);
            _spidf = tryCatch(_spidf, "_spidf", "0", object);
            _spiid = tryCatch(_spiid, "_spiid", "0", object);
            // The action name is read from key "n", not from "aname".
            aname = tryCatch(aname, "n", "", object);

            String lzbidLink = "";
            Map<String, String> lzbidmap = _gcvp("wis_lzbid", wis_cookie);
            Map<String, String> clickmap = _gcvp("wis_c_", wis_cookie);
            Map<String, String> impmap = _gcvp("wis_i_", wis_cookie);
            // With lzbid "1", every wis_lzbid value is sent as "value:1". Otherwise each click
            // cookie key loses its "wis_c_" prefix, so "wis_c_42" holding "7" becomes "42:7".
            if (lzbid.equals("1")) {
                for (Map.Entry<String, String> entry : lzbidmap.entrySet()) {
                    lzbidLink += entry.getValue() + ":1,";
                }
            } else {
                for (Map.Entry<String, String> entry : clickmap.entrySet()) {
                    String zb_id = entry.getKey().replace("wis_c_", "");
                    lzbidLink += zb_id + ":" + entry.getValue() + ",";
                }
            }
            if (!lzbidLink.equals("")) {
                lzbidLink = lzbidLink.substring(0, lzbidLink.length() - 1);
            }

            Map<String, String> parameterMap = new HashMap<String, String>();
            String vzbid = "";
            // Impression cookie values joined with commas, for example "3,9". Stays empty when
            // there are none.
            for (Map.Entry<String, String> imp : impmap.entrySet()) {
                vzbid += imp.getValue() + ",";
            }
            if (!vzbid.equals("")) vzbid = vzbid.substring(0, vzbid.length() - 1);
            parameterMap.put("vzbid", vzbid);
            parameterMap.put("a", "a");
            parameterMap.put("at", at);
            parameterMap.put("aid", id);
            parameterMap.put("di", di);
            parameterMap.put("trid", trid);
            parameterMap.put("r", current_time.toString());
            parameterMap.put("zbid", lzbidLink);
            parameterMap.put("wiscmmdelay", wiscmmdelay);
            parameterMap.put("aname", aname);
            if (isNumeric(bvw) && Integer.parseInt(bvw) != 0) {
                parameterMap.put("wiscfrom", "bulkview");
            } else if (!isNumeric(bvw) && !bvw.equals("0")) {
                parameterMap.put("wiscfrom", "bulkview");
            }
            if (isNumeric(_spid) && Integer.parseInt(_spid) > 0) {
                parameterMap.put("_spid", _spid);

                // parametermap has to be set before an action with _spid > 0 arrives. _spidf names
                // the key looked up in it, and _spiid is sent only when that key is present.
                if (parametermap.get(_spidf) != null) {
                    _spiid = parametermap.get(_spidf);
                    parameterMap.put("_spiid", _spiid);
                }
            }
            if (isNumeric(wiscmmtyp) && Integer.parseInt(wiscmmtyp) > 0) {
                parameterMap.put("wiscmmtyp", wiscmmtyp);
            }
            if (isNumeric(wiscmmid) && Integer.parseInt(wiscmmid) > 0) {
                parameterMap.put("wiscmmid", wiscmmid);
                // wissubstype goes along only with a positive wiscmmid, and only when it has been
                // stored.
                if (wis_cookie.getString("wissubstype", null) != null) {
                    parameterMap.put("wissubstype", wis_cookie.getString("wissubstype", null));
                }
            }

            String action_request = "";
            // With no activity, base_act is "", but checkAction is still reached with it.
            if (activity != null) {
                action_request = createRequest("track", parameterMap, activity);
            }
            String base_act = action_request;

            long timeout = 0;
            final String finalE = e;
            final String finalDi = di;
            final String finalPt = pt;
            final String finalV = v;
            final String finalId = id;
            final String finalTo = to;
            final String finalLv = lv;
            // lto must be numeric: the default "" throws here, and the catch drops the action
            // before any listener is registered. The template's "43200" gives 43200 * 60 = 2592000
            // seconds, or 30 days, past current_time.
            timeout = (Integer.valueOf(lto) * second) + current_time;
            final long finalTimeout = timeout;
            // For these scroll and page events, eventCalled runs before the listener below is
            // registered. SHAKE and CUSTOMEVENT skip this step.
            if (e.equals("PAGEEND") || e.equals("SCROLLSTART") || e.equals("PAGEDOWNUP") || e.equals("PAGEHALF") || e.equals("PAGESTART")) {
                eventCalled(activity);
            }
            // A PAGEVIEW action is checked at once. All other event types only register a
            // callback.
            if (e.equals("PAGEVIEW")) {
                checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
            } else if (e.equals("PAGEEND")) {
                // Each event type has a single static listener slot. A later action for the same
                // event replaces the earlier one, so only the last registered action per event
                // type is ever checked.
                setListener(new pageEnd() {
                    @Override
                    public void onPageendEvent() {
                        checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
                    }
                });
            } else if (e.equals("SCROLLSTART")) {
                setListener(new scrollStart() {
                    @Override
                    public void onScrollStartEvent() {
                        checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
                    }
                });
            } else if (e.equals("PAGEDOWNUP")) {
                setListener(new pageDownUp() {
                    @Override
                    public void onPageDownUpEvent() {
                        checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
                    }
                });
            } else if (e.equals("SHAKE")) {
                // SHAKE also records its name in eventname, which no other event type sets here.
                eventname = "SHAKE";
                setListener(new shake() {
                    @Override
                    public void onShakeEvent() {
                        checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
                    }
                });
            } else if (e.equals("PAGEHALF")) {
                setListener(new pageHalfwayDown() {
                    @Override
                    public void onPageHalfwayDown() {
                        checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
                    }
                });
            } else if (e.equals("PAGESTART")) {
                setListener(new pageStart() {
                    @Override
                    public void onPageStart() {
                        checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
                    }
                });
            } else if (e.equals("CUSTOMEVENT") && ce.startsWith("wiso.custom")) {
                String[] evnarr = ce.split(Pattern.quote("."));
                Set<String> set = new HashSet<String>();
                if (wis_cookie.getStringSet("wiso.custom.events_" + evnarr[evnarr.length - 1], new HashSet<String>()) != null) {
                    set = new HashSet<String>(wis_cookie.getStringSet("wiso.custom.events_" + evnarr[evnarr.length - 1], new HashSet<String>()));
                }
                set.add("add_act");
                editor.putStringSet("wiso.custom.events_" + evnarr[evnarr.length - 1], set);
                editor.commit();
                setListener(new customAction() {
                    @Override
                    public void onCustomEventInAction() {
                        checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
                    }
                });
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }


    /**
     * Uses the same template and defaults as add_action but hands the object to add_lbl. As with
     * add_action, add_lbl still runs when a put fails.
     */
    public boolean add_label(String di , String pt , String v , String id , String to , String lv) {
        boolean result = true;
        JSONObject labelObject = new JSONObject();
        String actionString = "{\"lzbid\":\"1\",\"n\":\"case_action\",\"e\":\"PAGEVIEW\",\"ce\":null,\"lto\":\"43200\",\"st\":\"LS\",\"uvpi\":\"p\",\"ev\":null,\"ev3\":null}";
        try {
            try {
                labelObject = new JSONObject(actionString);
            } catch (JSONException e) {
                result = false;
            }
            try {
                labelObject.put("di", di);
            } catch (JSONException e) {
                result = false;
            }
            try {
                labelObject.put("pt",pt);
            } catch (JSONException e) {
                result = false;
            }
            try {
                labelObject.put("v",v);
            } catch (JSONException e) {
                result = false;
            }
            try {
                labelObject.put("id",id);
            } catch (JSONException e) {
                result = false;
            }
            try {
                labelObject.put("to",to);
            } catch (JSONException e) {
                result = false;
            }
            try {
                labelObject.put("lv",lv);
            } catch (JSONException e) {
                result = false;
            }

            add_lbl(labelObject);
        } catch (Exception ex) {
            ex.getMessage();
        }
        return result;
    }

    /**
     * Builds the optional track link, then either checks a PAGEVIEW label at once or registers a
     * listener that checks the label when its event fires.
     */
    protected static void add_lbl(final JSONObject object) {
        try {
            current_time = (new Date().getTime())/1000;
            String id = "";
            String lzbid = "";
            String e = "PAGEVIEW";
            String ce = "";
            String v = "1";
            String lv = "";
            String to = "";
            String lto = "";
            String pt = "";
            String di = "";
            String wiscmmtyp = "";
            String wiscmmdelay = "";
            String wiscmmid = "";
            String at = "";
            String trid = "";
            String _spid = "";
            String _spiid = "";
            String _spidf = "";
            String bvw = "";
            String aname = "";
            id = tryCatch(id, "id", "", object);
            lzbid = tryCatch(lzbid, "lzbid", "", object);
            e = tryCatch(e, "e", "PAGEVIEW", object);
            ce = tryCatch(ce, "ce", "", object);
            v = tryCatch(v, "v", "1", object);
            lv = tryCatch(lv, "lv", "", object);
            to = tryCatch(to, "to", "0", object);
            lto = tryCatch(lto, "lto", "", object);
            pt = tryCatch(pt, "pt", "", object);
            di = tryCatch(di, "di", "", object);
            wiscmmtyp = tryCatch(wiscmmtyp, "wiscmmtyp", "", object);
            wiscmmdelay = tryCatch(wiscmmdelay, "wiscmmdelay", "", object);
            wiscmmid = tryCatch(wiscmmid, "wiscmmid", "", object);
            trid = tryCatch(trid, "trid", "", object);
            at = tryCatch(at, "at", "", object);
            bvw = tryCatch(bvw, "bvw", "0", object);
            _spid = tryCatch(_spid, "_spid", "0", object);
            _spidf = tryCatch(_spidf, "_spidf", "0", object);
            aname = tryCatch(aname, "n", "", object);
            String act_link = "";
            String action_request;
            // && binds tighter than ||, so a track link is built when wiscmmid and wiscmmtyp are
            // both non-empty numbers, or when _spid alone is a non-empty number.
            if (!wiscmmid.equals("") && isNumeric(wiscmmid) && (!wiscmmtyp.equals("") && isNumeric(wiscmmtyp)) || !_spid.equals("") && isNumeric(_spid)) {
                String lzbidLink = "";
                Map<String, String> lzbidmap = _gcvp("wis_lzbid", wis_cookie);
                Map<String, String> clickmap = _gcvp("wis_c_", wis_cookie);
                Map<String, String> impmap = _gcvp("wis_i_", wis_cookie);
                if (lzbid.equals("1")) {
                    for (Map.Entry<String, String> entry : lzbidmap.entrySet()) {
                        lzbidLink = lzbidLink + entry.getValue() + ":1,";
                    }
                } else {
                    for (Map.Entry<String, String> entry : clickmap.entrySet()) {
                        String zb_id = entry.getKey().replace("wis_c_", "");
                        lzbidLink = lzbidLink + zb_id + ":" + entry.getValue() + ",";
                    }
                }
                // Drop the trailing comma, e.g. clicks {wis_c_12: "3", wis_c_7: "1"} give
                // "12:3,7:1".
                if (!lzbidLink.equals("")) {
                    lzbidLink = lzbidLink.substring(0, lzbidLink.length() - 1);
                }

                String vzbid = "";
                for (Map.Entry<String, String> imp : impmap.entrySet()) {
                    vzbid = vzbid + imp.getValue() + ",";
                }
                if (!vzbid.equals("")) {
                    vzbid = vzbid.substring(0, vzbid.length() - 1);
                }
                Map<String, String> parameterMap = new HashMap<String, String>();
                parameterMap.put("vzbid", vzbid);
                parameterMap.put("a", "a");
                parameterMap.put("at", at);
                parameterMap.put("aid", id);
                parameterMap.put("di", di);
                parameterMap.put("trid", trid);
                parameterMap.put("r", current_time.toString());
                parameterMap.put("zbid", lzbidLink);
                parameterMap.put("wiscmmdelay", wiscmmdelay);
                parameterMap.put("aname", aname);
                // bulkview is sent for any bvw except a numeric zero; a number too large for int
                // throws and the catch ends the call.
                if (isNumeric(bvw) && Integer.parseInt(bvw) != 0) {
                    parameterMap.put("wiscfrom", "bulkview");
                } else if (!isNumeric(bvw) && !bvw.equals("0")) {
                    parameterMap.put("wiscfrom", "bulkview");
                }
                if (isNumeric(_spid) && Integer.parseInt(_spid) > 0) {
                    parameterMap.put("_spid", _spid);
                    // Reads the static parametermap, keyed by the _spidf value, not the local
                    // parameterMap built above. parametermap must be set whenever _spid is
                    // positive, or the exception ends add_lbl.
                    if (parametermap.get(_spidf) != null) {
                        _spiid = parametermap.get(_spidf);
                        parameterMap.put("_spiid", _spiid);
                    }
                }
                if (isNumeric(wiscmmtyp) && Integer.parseInt(wiscmmtyp) > 0) {
                    parameterMap.put("wiscmmtyp", wiscmmtyp);
                }
                if (isNumeric(wiscmmid) && Integer.parseInt(wiscmmid) > 0) {
                    parameterMap.put("wiscmmid", wiscmmid);
                    if (wis_cookie.getString("wissubstype", null) != null) {
                        parameterMap.put("wissubstype", wis_cookie.getString("wissubstype", null));
                    }
                }
                action_request = "";
                // Without an activity the link stays empty, and an empty link is what the
                // listeners later pass on.
                if (activity != null) {
                    action_request = createRequest("track", parameterMap, activity);
                }

                act_link = action_request;
            }
            long timeout = 0;
            // Anonymous listeners can only capture effectively final locals, hence these copies.
            final String finalE = e;
            final String finalDi = di;
            final String finalPt = pt;
            final String finalV = v;
            final String finalId = id;
            final String finalLv = lv;
            final String finalTo = to;
            final String finalAct_link = act_link;

            // lto must parse as an integer; the default "" throws here, the outer catch swallows
            // it and no label or listener is set. lto is multiplied by second, e.g. lto=30 gives
            // current_time + 1800.
            timeout = Integer.valueOf(lto) * second + current_time;
            final long finalTimeout = timeout;
            // Runs before the listener for these events is registered.
            if (e.equals("PAGEEND") || e.equals("SCROLLSTART") || e.equals("PAGEDOWNUP") || e.equals("PAGEHALF") || e.equals("PAGESTART")) {
                eventCalled(activity);
            }

            if (e.equals("PAGEVIEW")) {
                checkLabel(e, di, pt, v, id, lv, to, timeout, wis_cookie, act_link);
            } else if (e.equals("PAGEEND")) {
                setListener(new pageEnd() {
                    @Override
                    public void onPageendEvent() {
                        checkLabel(finalE, finalDi, finalPt, finalV, finalId, finalLv, finalTo, finalTimeout, wis_cookie, finalAct_link);
                    }
                });
            } else if (e.equals("SCROLLSTART")) {
                setListener(new scrollStart() {
                    @Override
                    public void onScrollStartEvent() {
                        checkLabel(finalE, finalDi, finalPt, finalV, finalId, finalLv, finalTo, finalTimeout, wis_cookie, finalAct_link);
                    }
                });
            } else if (e.equals("PAGEDOWNUP")) {
                setListener(new pageDownUp() {
                    @Override
                    public void onPageDownUpEvent() {
                        checkLabel(finalE, finalDi, finalPt, finalV, finalId, finalLv, finalTo, finalTimeout, wis_cookie, finalAct_link);
                    }
                });
            } else if (e.equals("SHAKE")) {
                // eventname is set only for SHAKE.
                eventname = "SHAKE";
                setListener(new shake() {
                    @Override
                    public void onShakeEvent() {
                        checkLabel(finalE, finalDi, finalPt, finalV, finalId, finalLv, finalTo, finalTimeout, wis_cookie, finalAct_link);
                    }
                });
            } else if (e.equals("PAGEHALF")) {
                setListener(new pageHalfwayDown() {
                    @Override
                    public void onPageHalfwayDown() {
                        checkLabel(finalE, finalDi, finalPt, finalV, finalId, finalLv, finalTo, finalTimeout, wis_cookie, finalAct_link);
                    }
                });
            } else if (e.equals("PAGESTART")) {

                setListener(new pageStart() {
                    @Override
                    public void onPageStart() {
                        checkLabel(finalE, finalDi, finalPt, finalV, finalId, finalLv, finalTo, finalTimeout, wis_cookie, finalAct_link);
                    }
                });
            } else if (e.equals("CUSTOMEVENT")) {
                // Only custom events named "wiso.custom..." are handled; the last dot segment
                // picks the key, e.g. "wiso.custom.buy" uses "wiso.custom.events_buy". Other event
                // names register nothing.
                if (ce.startsWith("wiso.custom")) {
                    String[] evnarr = ce.split(Pattern.quote("."));
                    Set<String> set = new HashSet<>();
                    if ((wis_cookie.getStringSet("wiso.custom.events_" + evnarr[evnarr.length - 1], new HashSet<String>())) != null) {
                        set = new HashSet<>(wis_cookie.getStringSet("wiso.custom.events_" + evnarr[evnarr.length - 1], new HashSet<String>()));
                    }
                    // A set, so repeated calls leave one "add_lbl" entry for the event.
                    set.add("add_lbl");
                    editor.putStringSet("wiso.custom.events_" + evnarr[evnarr.length - 1], set);
                    editor.commit();

                    setListener(new customLabel() {
                        @Override
                        public void onCustomEventInLabel() {

                            checkLabel(finalE, finalDi, finalPt, finalV, finalId, finalLv, finalTo, finalTimeout, wis_cookie, finalAct_link);

                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Any failure ends the call silently; the message is neither logged nor rethrown.
            ex.getMessage();
        }
    }

    //to check action and send request when it is true
    protected static void checkAction(String e, String di, String pt, String v, String id, String to, String lv, long time, String link, SharedPreferences label, Activity activity, JSONObject object) {
        try {
            current_time = (new Date().getTime())/1000;
            String lzbid = "";
            lzbid = tryCatch(lzbid, "lzbid", "", object);
            SharedPreferences.Editor actedt = label.edit();

            final Integer[] eventcounter = {0};
            final long[] counttime = {0};
            final long[] ctmp = {0};

            // "i" stores the label and sends at once ("v") or after lv events ("c"); "d" removes
            // it.
            if (di.equals("i")) {
                if (pt.equals("v")) {
                    actedt.putString("wis_l_" + id, v + " " + time);
                    actedt.commit();
                    sendRequest(link);
                    addActionUniqueCookie(lzbid, id, label);
                    // Runs after the request is queued; a null activity throws here, after the
                    // link has already gone out.
                    if (checkAllowedFunction(activity.getLocalClassName(), _runa))
                        invokeMethodwithJSON(activity, _runa, object, activity.getLocalClassName());
                    return;
                } else if (pt.equals("c")) {
                    if (label.getString("eventcounter_" + e, null) == null) {
                        eventcounter[0] = 1;
                        // Stored as "count time" in seconds.
                        actedt.putString("eventcounter_" + e, String.valueOf(eventcounter[0]) + " " + current_time);
                        actedt.commit();
                    } else {
                        // A stored value without a space leaves count and time at 0, so the window
                        // is long past and the count resets.
                        if (label.getString("eventcounter_" + e, null).contains(" ")) {
                            String[] countarr = label.getString("eventcounter_" + e, null).split(" ");
                            if (isNumeric(countarr[0])) {
                                eventcounter[0] = Integer.valueOf(countarr[0]);
                            }
                            if (isNumeric(countarr[1])) {
                                counttime[0] = Long.parseLong(countarr[1]);
                            }
                        }
                        // The counter stays alive while the last stored time plus to*60 is still
                        // ahead. Stored "2 1000" with to=5 gives 1300: at current_time 1200 the
                        // count becomes 3, at 1400 it restarts at 1 with this event.
                        ctmp[0] = counttime[0] + Integer.valueOf(to) * second;
                        if (ctmp[0] > current_time) {
                            eventcounter[0]++;
                            actedt.putString("eventcounter_" + e, String.valueOf(eventcounter[0]) + " " + current_time);
                            actedt.commit();
                        } else {
                            eventcounter[0] = 1;
                            actedt.putString("eventcounter_" + e, String.valueOf(eventcounter[0]) + " " + current_time);
                            actedt.commit();
                        }
                    }
                    // Fires only when the count equals lv exactly, so one streak sends once;
                    // later events pass lv and cannot fire again until the count resets. lv
                    // must be an integer or the catch ends the call.
                    if (eventcounter[0].equals(Integer.valueOf(lv))) {
                        actedt.putString("wis_l_" + id, v + " " + time);
                        actedt.commit();
                        sendRequest(link);
                        addActionUniqueCookie(lzbid, id, label);
                        if (checkAllowedFunction(activity.getLocalClassName(), _runa))
                            invokeMethodwithJSON(activity, _runa, object, activity.getLocalClassName());
                        return;
                    }
                }
            } else if (di.equals("d")) {
                // The removal link is sent only when a label was stored, but _runar runs either
                // way if allowed.
                if (label.getString("wis_l_" + id, null) != null) {
                    actedt.remove("wis_l_" + id);
                    actedt.commit();
                    sendRequest(link);
                }
                if (checkAllowedFunction(activity.getLocalClassName(), _runar))
                    invokeMethodwithJSON(activity, _runar, object, activity.getLocalClassName());
                return;
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    protected static boolean checkAllowedFunction(String classname, String functionname) {
        boolean check = false;
        try {
            // A null table allows every function; "*" at top level allows every class, and "*"
            // under a class allows all its functions. Class names match getLocalClassName exactly.
            if (allowedFunctions == null) {
                check = true;
            } else if (allowedFunctions.get("*") != null) {
                check = true;
            } else if (allowedFunctions.get(classname) != null) {
                if (allowedFunctions.get(classname).get("*") != null) {
                    check = true;
                } else if (allowedFunctions.get(classname).get(functionname) != null) {
                    check = true;
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return check;
    }

    // send a GET request, ignoring the response
    protected static void sendRequest(String req_link) {
        try {

            StringRequest stringRequest = new StringRequest(Request.Method.GET, req_link, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            // One retry with the same timeout, since the multiplier is 1.0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(request_timeout, 1, 1.0F));
            // The tag lets every request from this class be cancelled together.
            stringRequest.setTag("Mivetra");
            // queue must be set before use; otherwise the catch drops the request silently.
            queue.add(stringRequest);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Shows an item for zbid only while its per-user, per-visit or per-user-visit count stays
     * below shCnt.
     */
    protected static void checkEvent(String uvp, String zbid, String shCnt, Activity activity, JSONObject object, SharedPreferences preferences, @Nullable Bitmap bitmap) {
        try {
            Integer uc[] = new Integer[1];
            Integer vc[] = new Integer[1];
            Integer pc[] = new Integer[1];
            Integer uwc[] = new Integer[1];
            String flag = "";
            // A local editor on preferences that shadows the static editor.
            SharedPreferences.Editor editor = preferences.edit();

            // Missing or non-numeric counters count as 0.
            if (preferences.getString("usercount_" + zbid, null) != null && isNumeric(preferences.getString("usercount_" + zbid, null))) {
                uc[0] = Integer.valueOf(preferences.getString("usercount_" + zbid, null));
            } else {
                uc[0] = 0;
            }
            if (preferences.getString("visitcount_" + zbid, null) != null && isNumeric(preferences.getString("visitcount_" + zbid, null))) {
                vc[0] = Integer.valueOf(preferences.getString("visitcount_" + zbid, null));
            } else {
                vc[0] = 0;
            }
            if (preferences.getString("pagecount_" + zbid, null) != null && isNumeric(preferences.getString("pagecount_" + zbid, null))) {
                pc[0] = Integer.valueOf(preferences.getString("pagecount_" + zbid, null));
            } else {
                pc[0] = 0;
            }
            if (preferences.getString("visitflag", null) != null) {
                flag = preferences.getString("visitflag", null);
            }
            if (preferences.getString("uservisitcount_" + zbid, null) != null && isNumeric(preferences.getString("uservisitcount_" + zbid, null))) {
                uwc[0] = Integer.valueOf(preferences.getString("uservisitcount_" + zbid, null));
            } else {
                uwc[0] = 0;
            }

            String zid = "", rafc = "", rafs = "", rafi = "", rafr = "";
            zid = tryCatch(zid, "zid", "", object);
            rafc = tryCatch(rafc, "rafc", "0", object);
            rafi = tryCatch(rafi, "rafi", "0", object);
            rafs = tryCatch(rafs, "rafs", "0", object);
            rafr = tryCatch(rafr, "rafr", "0", object);

            // rafi and rafs look up cookies by zid, rafc and rafr by zbid, all in the static
            // wis_cookie rather than in preferences.
            if (rafi.equals("1") && wis_cookie.getString("wis_i_" + zid, null) != null) {
                return;
            } else if (rafs.equals("1") && wis_cookie.getString("wis_s_" + zid, null) != null) {
                return;
            } else if (rafc.equals("1") && wis_cookie.getString("wis_c_" + zbid, null) != null) {
                return;
            } else if (rafr.equals("1") && wis_cookie.getString("wis_r_" + zbid, null) != null) {
                return;
            }

            String bsc = "";
            String stde = "0";
            String img = "";

            bsc = tryCatch(bsc, "bsc", "", object);
            stde = tryCatch(stde, "stde", "0", object);
            img = tryCatch(img, "img", "", object);

            // stde is converted from seconds to milliseconds, e.g. "5" becomes "5000"; "0" or a
            // non-numeric value becomes "1".
            if (stde.equals("0")) {
                stde = "1";
            } else if (isNumeric(stde)) {
                stde = String.valueOf(Long.parseLong(stde) * 1000);
            } else {
                stde = "1";
            }

            if (uvp.equals("u")) {
                if (isNumeric(shCnt) && uc[0] < Integer.parseInt(shCnt)) {
                    handleImage(img, bsc, stde, request_timeout, object, activity, bitmap);
                    // Counters rise only after handleImage returns; if it throws, the catch skips
                    // the increment.
                    uc[0]++;
                    editor.putString("usercount_" + zbid, String.valueOf(uc[0]));
                    editor.commit();
                }
            } else if (uvp.equals("v")) {
                if (isNumeric(shCnt) && vc[0] < Integer.parseInt(shCnt)) {
                    handleImage(img, bsc, stde, request_timeout, object, activity, bitmap);
                    vc[0]++;
                    editor.putString("visitcount_" + zbid, String.valueOf(vc[0]));
                    editor.commit();
                }
            } else if (uvp.equals("p")) {
                // "p" has no cap; an unknown uvp shows nothing.
                handleImage(img, bsc, stde, request_timeout, object, activity, bitmap);
            } else if (uvp.equals("w")) {
                // visitflag is shared across all zbids and is set to "false" after one show, so at
                // most one "w" item shows per visit.
                if (isNumeric(shCnt) && uwc[0] < Integer.parseInt(shCnt) && flag.equals("true")) {
                    handleImage(img, bsc, stde, request_timeout, object, activity, bitmap);
                    uwc[0]++;
                    editor.putString("uservisitcount_" + zbid, String.valueOf(uwc[0]));
                    editor.putString("visitflag", "false");
                    editor.commit();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    protected static void handleImage(String imageUrl, String functionName, String delayMs, int requestTimeout, JSONObject object, final Activity activity, @Nullable Bitmap imagebitmap) {
        try {
            String soo = "";
            String gn = "";
            soo = tryCatch(soo, "soo", "0", object);
            gn = tryCatch(gn, "gn", "", object);
            // Skip when only one per group is allowed and this group was already shown
            if (soo.equals("1") && _groupname.equals(gn)) {
                return;
            }
            // The group is recorded even when soo is not "1", so a later soo="1" call for the same
            // group is skipped.
            _groupname = gn;
            Bitmap bitmap = null;
            // Protocol-relative URLs are given an https scheme.
            imageUrl = imageUrl.startsWith("//") ? "https:" + imageUrl : imageUrl;
            if (imagebitmap == null) {
                try {
                    bitmap = getImageFromURL(imageUrl);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            else {
                bitmap = imagebitmap;
            }
            String _spid = "";
            String _spidf = "";
            String _spiid = "";
            _spid = tryCatch(_spid, "_spid", "0", object);
            _spidf = tryCatch(_spidf, "_spidf", "0", object);
            _spiid = tryCatch(_spiid, "_spiid", "0", object);

            String total_string = "";
            // Replace the $$total$$ placeholder with the fetched social proof value
            if (isNumeric(_spid) && Integer.parseInt(_spid) > 0 && parametermap.get(_spidf) != null) {
                _spiid = parametermap.get(_spidf);
                if (object.toString().contains("$$total$$")) {
                    String sp_url = "https://sp.stats.example/sproof/?s=" + s + "&t=" + _spid + "&i=" + _spiid + "&e=g";
                    total_string = getSocialProofValue(sp_url, _spid, _spiid);
                    if (!total_string.equals(""))
                        object = new JSONObject(object.toString().replaceAll("\\$\\$total\\$\\$", total_string));
                }
            }

            if (!allowedOrientation .equals("0")) {
                onConfigChanged(activity, functionName, object, bitmap);
            }

            timer = new Timer();

            final Bitmap finalBitmap = bitmap;
            final JSONObject finalObject = object;
            // delayMs is in milliseconds. A non-numeric value throws before anything is scheduled.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread, and views must be touched on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cookies(activity, functionName, finalObject, finalBitmap);
                        }
                    });
                }
            }, Long.parseLong(delayMs));
        }
        catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Returns null when the request or decoding fails. The stream and client are always closed.
     */
    protected static Bitmap getImageFromURL(String url) {
        Bitmap bitmap = null;
        InputStream ins = null;
        HttpClient mClient = null;
        try {
            mClient =  AndroidHttpClient.newInstance("statsagent");
            HttpGet httpGet = new HttpGet(url);
            HttpResponse apacheResp = mClient.execute(httpGet);
            ins = apacheResp.getEntity().getContent();
            bitmap = BitmapFactory.decodeStream(ins);
            return bitmap;
        }
        catch (Exception e) {
            e.getMessage();
            return bitmap;
        }
        finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            if (mClient != null) {
                ((AndroidHttpClient) mClient).close();
            }
        }
    }

    protected static String getSocialProofValue(String url, String _spid, String _spiid) {
        String sp_value = "";
        InputStream ins = null;
        BufferedReader reader = null;
        HttpClient mClient = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            mClient =  AndroidHttpClient.newInstance("statsagent");
            HttpGet httpGet = new HttpGet(url);
            HttpResponse apacheResp = mClient.execute(httpGet);
            ins = apacheResp.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(ins, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            String resString = sb.toString();

            // Expects {"<_spiid>": {"<_spid>": value}}. For example, {"42":{"7":"128"}} with
            // _spiid "42" and _spid "7" yields "128". A missing key or any failure yields "".
            JSONObject item = new JSONObject(resString);
            if(!item.isNull(_spiid)) {

                JSONObject social_proof_value = new JSONObject(item.getString(_spiid));
                if (!social_proof_value.isNull(_spid))
                    sp_value = social_proof_value.getString(_spid);
            }
        }
        catch (Exception e) {
            e.getMessage();

            return sp_value;
        }
        finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            if (mClient != null) {
                ((AndroidHttpClient) mClient).close();
            }
        }
        return sp_value;
    }

    /**
     * dispatchType "i" sets a label and "d" removes it. paramType "v" sets it at once, and "c"
     * sets it after limitValue events within the window. The label is stored as "<value>
     * <timestamp>".
     */
    protected static void checkLabel (String eventName, String dispatchType, String paramType, String value, String labelId, String limitValue, String window, long timestamp, SharedPreferences prefs, String requestLink) {

        try {
            current_time = (new Date().getTime())/1000;
            SharedPreferences.Editor labeledt = prefs.edit();
            final Integer[] eventcounter = {0};
            final long[] counttime = {0};
            final long[] ctmp = {0};

            if (dispatchType.equals("i")) {
                if (paramType.equals("v")) {
                    labeledt.putString("wis_l_" + labelId, value + " " + timestamp);
                    sendRequest(requestLink);
                    labeledt.commit();
                } else if (paramType.equals("c")) {
                    // The first occurrence records "1 <now>". The limit check runs on every call,
                    // so a limit of 1 fires at once.
                    if (prefs.getString("eventcounter_" + eventName, null) == null) {
                        eventcounter[0] = 1;
                        labeledt.putString("eventcounter_" + eventName, eventcounter[0] + " " + current_time);
                        labeledt.commit();
                    } else {
                        // Stored as "<count> <time in seconds>"
                        if (prefs.getString("eventcounter_" + eventName, null).contains(" ")) {
                            String[] countarr = prefs.getString("eventcounter_" + eventName, null).split(" ");

                            // A stored value without a space leaves count and time at 0, so the
                            // window has passed and the count resets.
                            if (isNumeric(countarr[0])) eventcounter[0] = Integer.valueOf(countarr[0]);
                            if (isNumeric(countarr[1])) counttime[0] = Long.parseLong(countarr[1]);

                        }

                        // The window is scaled by second (60), so it counts minutes. Example:
                        // stored time 1000 and window "5" give 1300; at current_time 1200 the
                        // count goes up, at 1400 it restarts. A non-numeric window throws, and
                        // nothing is stored.
                        ctmp[0] = counttime[0] + Integer.valueOf(window) * second;
                        if (ctmp[0] > current_time) {
                            eventcounter[0]++;

                            labeledt.putString("eventcounter_" + eventName, eventcounter[0] + " " + current_time);
                            labeledt.commit();
                        } else {
                            // Outside the window the count restarts at 1 for this event, and the
                            // stored time moves to now.
                            eventcounter[0] = 1;
                            labeledt.putString("eventcounter_" + eventName, eventcounter[0] + " " + current_time);
                            labeledt.commit();
                        }
                    }
                    // Fires only when the count equals the limit exactly, so counts past the
                    // limit do not send again.
                    if (eventcounter[0].equals(Integer.valueOf(limitValue))) {
                        labeledt.putString("wis_l_" + labelId, value + " " + timestamp);
                        sendRequest(requestLink);
                        labeledt.commit();
                    }
                }
            }
            else if (dispatchType.equals("d")) {
                // The removal request is sent only when the label exists.
                if (prefs.getString("wis_l_" + labelId, null) != null) {
                    labeledt.remove("wis_l_" + labelId);
                    labeledt.commit();
                    sendRequest(requestLink);
                }
            }
        }
        catch (Exception ex) {
            ex.getMessage();
        }
    }

    // Reads the banner settings from the JSON object, builds and styles the banner views,
    // shows them and attaches the click and close behaviour.
    protected static void createBanner(
            final Activity activity,
            final String function_name,
            final JSONObject object,
            final Bitmap bitmap
    ) {
        // One catch covers the whole build. Any unparseable colour or number, or a missing view,
        // ends the banner silently. A failure after addContentView leaves the view on screen
        // without the listeners attached further down.
        try {

            String cap = "Caption Text",
                    sub = "Sub Text",
                    btx = "Button Text",
                    xtx = "Cancel Button Text";

            String w = "600px",
                    h = "600px",
                    cfc = "#FFFFFF",
                    sfc = "#FFFFFF",
                    bfc = "#FFFFFF",
                    xfc = "#b3a5a5",
                    cfs = "100px",
                    sfs = "50px",
                    bfs = "40px",
                    xfs = "40px",
                    cBtn = "1",
                    xbgc = "#FFFFFF",
                    bbgc = "#00C42E",
                    coc = "1",
                    zbid = "0",
                    bgc = "#6666FF",
                    rtn = "1",
                    mrgLeft = "10",
                    mrgRight = "10",
                    mrgTop = "10",
                    mrgBottom = "10",
                    cBtnClr = "#ffffff",
                    cBtnTop = "", cBtnBottom = "", cBtnLeft = "",
                    cBtnRight = "", cBtnW = "30px", cBtnH = "30px",
                    cBtnImg = "",
                    bbr = "1", bbrclr = "#ffffff", bbrst = "0px",
                    bbrrd = "3px",
                    opacity = "1", okBtnbr = "1", okBtnbrclr = "#ffffff",
                    okBtnbrst = "0px", okBtnbrrd = "3px", xBtnbr = "1",
                    xBtnbrclr = "#ffffff", xBtnbrst = "0px", xBtnbrrd = "3px", cBtnbr = "1",
                    cBtnbrclr = "0", cBtnbrst = "0px", cBtnbrrd = "3px",
                    cBtntxt = "×", cBtnfs = "25px", ccc = "0", c10 = "", slc = "";
            Integer oktmp = 0;

            String bc = "";

            String tpl = "", //template
                    c8 = "";

            // bc selects the notification styles tested throughout (nt, nts, nth, nti, ntimg). It
            // is also kept in the static cat.
            bc = tryCatch(bc, "bc", "", object);
            cat = bc;
            ccc = tryCatch(ccc, "ccc", "0", object);
            c10 = tryCatch(c10, "c10", "", object);
            bgc = tryCatch(bgc, "bgc", "#6666FF", object);
            cap = tryCatch(cap, "cap", "", object);
            sub = tryCatch(sub, "sub", "", object);
            btx = tryCatch(btx, "btx", "", object);
            xtx = tryCatch(xtx, "xtx", "", object);

            // With a bitmap, its pixel size is the fallback for w and h, so an unsized image keeps
            // its own proportions. Without one the fallback is a 600px square.
            if (bitmap != null) {
                w = tryCatch(w, "w", String.valueOf(bitmap.getWidth()), object);
                h = tryCatch(h, "h", String.valueOf(bitmap.getHeight()), object);
            } else {
                w = tryCatch(w, "w", "600px", object);
                h = tryCatch(h, "h", "600px", object);
            }

            cfc = tryCatch(cfc, "cfc", "#FFFFFF", object);
            sfc = tryCatch(sfc, "sfc", "#FFFFFF", object);
            bfc = tryCatch(bfc, "bfc", "#000000", object);
            xfc = tryCatch(xfc, "xfc", "#b3a5a5", object);

            sfs = tryCatch(sfs, "sfs", "21px", object);
            cfs = tryCatch(cfs, "cfs", "35px", object);
            bfs = tryCatch(bfs, "bfs", "16px", object);
            xfs = tryCatch(xfs, "xfs", "16px", object);

            // The nt and nts styles read the four font sizes again, with smaller fallbacks.
            if (bc.equals("nt") || bc.equals("nts")) {
                sfs = tryCatch(sfs, "sfs", "12px", object);
                cfs = tryCatch(cfs, "cfs", "15px", object);
                bfs = tryCatch(bfs, "bfs", "12px", object);
                xfs = tryCatch(xfs, "xfs", "12px", object);
            }

            cBtn = tryCatch(cBtn, "cBtn", "1", object);
            coc = tryCatch(coc, "coc", "1", object);
            xbgc = tryCatch(xbgc, "xbgc", "#FFFFFF", object);
            bbgc = tryCatch(bbgc, "bbgc", "#FFFFFF", object);
            rtn = tryCatch(rtn, "rtn", "1", object);
            mrgLeft = tryCatch(mrgLeft, "mrgLeft", "10px", object);
            mrgRight = tryCatch(mrgLeft, "mrgRight", "10px", object);
            mrgTop = tryCatch(mrgLeft, "mrgTop", "10px", object);
            mrgBottom = tryCatch(mrgLeft, "mrgBottom", "10px", object);


            cBtnImg = tryCatch(cBtnImg, "cBtnImg", "", object);
            cBtnTop = tryCatch(cBtnTop, "cBtnTop", "0", object);
            cBtnRight = tryCatch(cBtnRight, "cBtnRight", "0", object);
            cBtnBottom = tryCatch(cBtnBottom, "cBtnBottom", "0", object);
            cBtnLeft = tryCatch(cBtnLeft, "cBtnLeft", "0", object);
            cBtnW = tryCatch(cBtnW, "cBtnW", "0px", object);
            cBtnH = tryCatch(cBtnH, "cBtnH", "0px", object);
            cBtnClr = tryCatch(cBtnClr, "cBtnClr", "#ffffff", object);
            c8 = tryCatch(c8, "c8", "std", object);
            // tpl falls back to c8, which in turn falls back to "std", the value that selects the
            // built-in layout.
            tpl = tryCatch(tpl, "tpl", c8, object);
            slc = tryCatch(slc, "slc", "", object);

            //Banner Border
            bbr = tryCatch(bbr, "bbr", "0", object);
            bbrclr = tryCatch(bbrclr, "bbrclr", "#ffffff", object);
            bbrst = tryCatch(bbrst, "bbrst", "0px", object);
            bbrrd = tryCatch(bbrrd, "bbrrd", "3px", object);

            //Ok Button Border
            okBtnbr = tryCatch(okBtnbr, "okBtnbr", "1", object);
            okBtnbrclr = tryCatch(okBtnbrclr, "okBtnbrclr", "#fefefe", object);
            okBtnbrst = tryCatch(okBtnbrst, "okBtnbrst", "1px", object);
            okBtnbrrd = tryCatch(okBtnbrrd, "okBtnbrrd", "8px", object);

            //X Button Border
            xBtnbr = tryCatch(xBtnbr, "xBtnbr", "1", object);
            xBtnbrclr = tryCatch(xBtnbrclr, "xBtnbrclr", "#fefefe", object);
            xBtnbrst = tryCatch(xBtnbrst, "xBtnbrst", "1px", object);
            xBtnbrrd = tryCatch(xBtnbrrd, "xBtnbrrd", "8px", object);

            //Close Button
            cBtnbr = tryCatch(cBtnbr, "cBtnbr", "0", object);
            cBtnbrclr = tryCatch(cBtnbrclr, "cBtnbrclr", "#ffffff", object);
            cBtnbrst = tryCatch(cBtnbrst, "cBtnbrst", "0px", object);
            cBtnbrrd = tryCatch(cBtnbrrd, "cBtnbrrd", "0px", object);
            cBtntxt = tryCatch(cBtntxt, "cBtntxt", "×", object);
            cBtnfs = tryCatch(cBtnfs, "cBtnfs", "25px", object);

            // The JSON key is "opc". The value goes to setAlpha, so it must parse as a float, and
            // setAlpha expects 0 to 1.
            opacity = tryCatch(opacity, "opc", "1", object);

            int mright = 10;
            int mleft = 10;
            int mtop = 10;
            int mbottom = 10;

            //Close Button Position/Dimensions
            int top = 0, right = 0, left = 0, bottom = 0, positionX = 0, positionY = 0;
            int closewidth = 0, closeheight = 0, resourceID;

            // getIdentifier returns 0 when the package has no layout named tpl. That 0 sends the
            // build down the standard-layout path even when tpl is not "std".
            resourceID = activity.getResources().getIdentifier(tpl, "layout", activity.getPackageName());
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // Computed from the raw w and h strings, before they are converted to pixels below.
            float ratio = findRatio(w, h, bitmap);

            // Border, radius and font-size values lose their "p" suffix and become pixels through
            // density(). A value that is still not a number stays a string. The isNumeric checks
            // later skip it, which leaves a stroke or radius of 0 and the view's own font size.
            bbrst = substring(bbrst, "p");
            if (isNumeric(bbrst)) {
                bbrst = String.valueOf(density(Integer.parseInt(bbrst), activity));
            }
            bbrrd = substring(bbrrd, "p");
            if (isNumeric(bbrrd)) {
                bbrrd = String.valueOf(density(Integer.parseInt(bbrrd), activity));
            }
            okBtnbrst = substring(okBtnbrst, "p");
            if (isNumeric(okBtnbrst)) {
                okBtnbrst = String.valueOf(density(Integer.parseInt(okBtnbrst), activity));
            }
            okBtnbrrd = substring(okBtnbrrd, "p");
            if (isNumeric(okBtnbrrd)) {
                okBtnbrrd = String.valueOf(density(Integer.parseInt(okBtnbrrd), activity));
            }
            xBtnbrst = substring(xBtnbrst, "p");
            if (isNumeric(xBtnbrst)) {
                xBtnbrst = String.valueOf(density(Integer.parseInt(xBtnbrst), activity));
            }
            xBtnbrrd = substring(xBtnbrrd, "p");
            if (isNumeric(xBtnbrrd)) {
                xBtnbrrd = String.valueOf(density(Integer.parseInt(xBtnbrrd), activity));
            }

            cBtnbrst = substring(cBtnbrst, "p");
            if (isNumeric(cBtnbrst)) {
                cBtnbrst = String.valueOf(density(Integer.parseInt(cBtnbrst), activity));
            }
            cBtnbrrd = substring(cBtnbrrd, "p");
            if (isNumeric(cBtnbrrd)) {
                cBtnbrrd = String.valueOf(density(Integer.parseInt(cBtnbrrd), activity));
            }

            cBtnfs = substring(cBtnfs, "p");
            if (isNumeric(cBtnfs)) {
                cBtnfs = String.valueOf(density(Integer.parseInt(cBtnfs), activity));
            }

            bfs = substring(bfs, "p");
            if (isNumeric(bfs)) {
                bfs = String.valueOf(density(Integer.parseInt(bfs), activity));
            }
            cfs = substring(cfs, "p");
            if (isNumeric(cfs)) {
                cfs = String.valueOf(density(Integer.parseInt(cfs), activity));
            }
            sfs = substring(sfs, "p");
            if (isNumeric(sfs)) {
                sfs = String.valueOf(density(Integer.parseInt(sfs), activity));
            }
            xfs = substring(xfs, "p");
            if (isNumeric(xfs)) {
                xfs = String.valueOf(density(Integer.parseInt(xfs), activity));
            }

            //W and H
            if (w.contains("p")) {
                w = substring(w, "p");
                if (isNumeric(w)) {
                    w = String.valueOf(density(Integer.parseInt(w), activity));
                    if (isNumeric(rtn)) {
                        w = String.valueOf(Integer.parseInt(w) / Integer.parseInt(rtn));
                    }
                }
            } else if (w.contains("%")) {
                w = substring(w, "%");
                if (isNumeric(w)) {
                    w = findPercentage(displaymetrics.widthPixels, w);
                }
            } else if (isNumeric(w)) {
                w = String.valueOf(density(Integer.parseInt(w), activity));
            } else {
                w = String.valueOf(density(600, activity));
            }

            // Same rules as w, with the percentage taken of the screen height.
            if (h.contains("p")) {
                h = substring(h, "p");
                if (isNumeric(h)) {
                    h = String.valueOf(density(Integer.parseInt(h), activity));
                    if (isNumeric(rtn)) {
                        h = String.valueOf(Integer.parseInt(h) / Integer.parseInt(rtn));
                    }
                }
            } else if (h.contains("%")) {
                h = substring(h, "%");
                if (isNumeric(h)) {
                    h = findPercentage(displaymetrics.heightPixels, h);
                }
            } else if (isNumeric(h)) {
                h = String.valueOf(density(Integer.parseInt(h), activity));
            } else {
                h = String.valueOf(density(600, activity));
            }

            // banner margins

            mrgLeft = substring(mrgLeft, "p");
            mrgRight = substring(mrgRight, "p");
            mrgBottom = substring(mrgBottom, "p");
            mrgTop = substring(mrgTop, "p");

            if (isNumeric(mrgLeft)) {
                mleft = Integer.parseInt(mrgLeft);
            }
            if (isNumeric(mrgBottom)) {
                mbottom = Integer.parseInt(mrgBottom);
            }
            if (isNumeric(mrgRight)) {
                mright = Integer.parseInt(mrgRight);
            }
            if (isNumeric(mrgTop)) {
                mtop = Integer.parseInt(mrgTop);
            }

            // Offsets and size lose their "p" suffix. In the checks below "0" means not set, so a
            // deliberate zero offset is treated as absent.
            cBtnBottom = substring(cBtnBottom, "p");
            cBtnLeft = substring(cBtnLeft, "p");
            cBtnRight = substring(cBtnRight, "p");
            cBtnTop = substring(cBtnTop, "p");
            cBtnW = substring(cBtnW, "p");
            cBtnH = substring(cBtnH, "p");

            Bitmap closeButtonBitmap = null;

            // Protocol-relative URLs starting with "//" get "https:" in front, so getImageFromURL
            // and the ImageRequest below both receive an absolute URL.
            if (cBtnImg.startsWith("//")) {
                cBtnImg = "https:" + cBtnImg;
            }

            // A failure here only leaves closeButtonBitmap null. The image is requested again,
            // asynchronously, further down.
            try {
                closeButtonBitmap = getImageFromURL(cBtnImg);

            } catch (Exception ex) {
                ex.getMessage();
            }

            TextView subT = null,
                    capT = null;
            Button okBtn = null,
                    xBtn = null,
                    closeBtn = null;
            ImageView image = null;
            View hidden = null;
            WebView web = null;
            WebViewClient viewClient = null;
            View layoutView = null;

            // The usable area is the screen height minus the status bar and the vertical margins,
            // and the screen width minus the horizontal margins. Example: 1920 px high, a 72 px
            // status bar and margins of 24 px each after density() give 1920 - 72 - 48 = 1800.
            int statusBarHeight = 0;
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            Integer height = displaymetrics.heightPixels - statusBarHeight;

            height = height - density(mtop, activity);
            height = height - density(mbottom, activity);
            Integer width = displaymetrics.widthPixels;

            width = width - density(mleft, activity);
            width = width - density(mright, activity);

            // A non-numeric w or h reaches finalMetrics as 0.
            Integer localW = 0;
            if (isNumeric(w)) {
                localW = Integer.parseInt(w);
            }
            Integer localH = 0;
            if (isNumeric(h)) {
                localH = Integer.parseInt(h);
            }
            Pair<String, String> pairMetrics;
            // The returned pair replaces w and h. From here on both are read with
            // Integer.parseInt, so they must be plain integer strings.
            pairMetrics = finalMetrics(width, height, localW, localH, ratio);
            w = pairMetrics.first;
            h = pairMetrics.second;

            LayoutInflater inflater = activity.getLayoutInflater();

            // Custom template: the layout named tpl is inflated and its parts are found through
            // their tags.
            if (!tpl.equals("std") && resourceID != 0) {
                layoutView = inflater.inflate(resourceID, null);
                ArrayList<String> contentlist = new ArrayList<>();
                if (layoutView != null) {
                    contentlist = listOfViewByTag(layoutView, "", contentlist);
                }

                // Each entry is split on "!" and the second part is parsed as the view id. Markers
                // are matched by substring, and a later match for the same marker overwrites an
                // earlier one.
                for (int a = 0; layoutView != null && a < contentlist.size(); a++) {
                    if (contentlist.get(a).contains("wis_okbutton")) {
                        String[] id = contentlist.get(a).split("!");
                        okBtn = (Button) layoutView.findViewById(Integer.parseInt(id[1]));
                    }
                    if (contentlist.get(a).contains("wis_cancelbutton")) {
                        String[] id = contentlist.get(a).split("!");
                        xBtn = (Button) layoutView.findViewById(Integer.parseInt(id[1]));
                    }
                    if (contentlist.get(a).contains("wis_closebutton")) {
                        String[] id = contentlist.get(a).split("!");
                        closeBtn = (Button) layoutView.findViewById(Integer.parseInt(id[1]));
                    }
                    if (contentlist.get(a).contains("wis_image")) {
                        String[] id = contentlist.get(a).split("!");
                        image = (ImageView) layoutView.findViewById(Integer.parseInt(id[1]));
                    }
                    if (contentlist.get(a).contains("wis_caption")) {
                        String[] id = contentlist.get(a).split("!");
                        capT = (TextView) layoutView.findViewById(Integer.parseInt(id[1]));
                    }
                    if (contentlist.get(a).contains("wis_sub")) {
                        String[] id = contentlist.get(a).split("!");
                        subT = (TextView) layoutView.findViewById(Integer.parseInt(id[1]));
                    }

                }
                // In a custom template only the image is styled. Buttons and texts keep the
                // template's look and only get their text further down.
                if (bitmap != null && image != null) {
                    image.setImageBitmap(bitmap);
                } else if (image != null) {
                    try {

                        if (bc.equals("nt") || bc.equals("nth") || bc.equals("nts") || bc.equals("nti")) {
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                image.setBackground(activity.getResources().getDrawable(R.drawable.wis_banner_bg, null));
                            } else {
                                image.setBackground(activity.getResources().getDrawable(R.drawable.wis_banner_bg));
                            }
                            // The background is cast to GradientDrawable so its colour can change.
                            // If the cast fails, the cancel button is tinted instead.
                            GradientDrawable layout_shape = null;
                            try {
                                layout_shape = (GradientDrawable) image.getBackground();
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                            if (layout_shape != null) {
                                layout_shape.setColor(Color.parseColor(bgc));
                            } else {
                                if (xBtn != null) {
                                    Drawable x_drawable = xBtn.getBackground();
                                    x_drawable.setColorFilter(Color.parseColor(xbgc), PorterDuff.Mode.SRC_IN);
                                    xBtn.setBackground(x_drawable);
                                }
                            }
                        } else {
                            image.setBackgroundColor(Color.parseColor(bgc));
                        }
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                }

            } else {
                // Built-in layout. Both layers are inflated fresh, and the static webview is
                // replaced on every such call.
                layoutView = inflater.inflate(R.layout.wis_banner_layer, null);
                webview = inflater.inflate(R.layout.wis_webview_layer, null);

                hidden = layoutView.findViewById(R.id.wisHiddenImg);
                image = layoutView.findViewById(R.id.wisimageView2);
                subT = layoutView.findViewById(R.id.wissubTxt);
                capT = layoutView.findViewById(R.id.wiscapTxt);
                okBtn = layoutView.findViewById(R.id.wisokBtn);
                xBtn = layoutView.findViewById(R.id.wisxBtn);
                closeBtn = layoutView.findViewById(R.id.wiscloseBtn);

                // Radius and stroke widths were already converted to pixels above. Non-numeric
                // ones stay 0.
                float radius = 0;
                int stroke = 0;

                if (isNumeric(bbrrd)) {
                    radius = Float.parseFloat(bbrrd);
                }
                if (isNumeric(bbrst)) {
                    stroke = Integer.parseInt(bbrst);
                }

                float ok_radius = 0;
                int ok_stroke = 0;
                if (isNumeric(okBtnbrrd)) {
                    ok_radius = Float.parseFloat(okBtnbrrd);
                }
                if (isNumeric(okBtnbrst)) {
                    ok_stroke = Integer.parseInt(okBtnbrst);
                }

                float xBtn_radius = 0;
                int xBtn_stroke = 0;
                if (isNumeric(xBtnbrrd)) {
                    xBtn_radius = Float.parseFloat(xBtnbrrd);
                }
                if (isNumeric(xBtnbrst)) {
                    xBtn_stroke = Integer.parseInt(xBtnbrst);
                }

                float cBtn_radius = 0;
                int cBtn_stroke = 0;
                if (isNumeric(cBtnbrrd)) {
                    cBtn_radius = Float.parseFloat(cBtnbrrd);
                }
                if (isNumeric(cBtnbrst)) {
                    cBtn_stroke = Integer.parseInt(cBtnbrst);
                }

                // For these kinds, the close button inside the web layer is the one that gets
                // styled and wired below.
                if (function_name.equals("svc") || function_name.equals("lbcs") || bc.equals("nth")) {
                    closeBtn = webview.findViewById(R.id.wisweb_close);
                }
                // Only these kinds get a WebView. For every other kind web stays null.
                if (function_name.equals("svc") || function_name.equals("lbcs") || function_name.equals("aich") || bc.equals("nth")) {

                    web = webview.findViewById(R.id.wiswebview);

                    ProgressBar progress = (ProgressBar) webview.findViewById(R.id.wisprogressbar);

                    int ptmp = density(40, activity);

                    // The spinner is a density(40) + 5 px square, centred in the web layer.
                    RelativeLayout.LayoutParams pParams =
                            new RelativeLayout
                                    .LayoutParams(ptmp + 5, ptmp + 5);

                    pParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    pParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    progress.setLayoutParams(pParams);

                    viewClient = new WebViewClient() {

                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        public boolean shouldOverrideUrlLoading(
                                WebView view,
                                WebResourceRequest request
                        ) {

                            // http and https links stay inside the WebView. Any other scheme, such
                            // as tel: or mailto:, goes to an ACTION_VIEW intent, and nothing opens
                            // when no app handles it.
                            // Returning true tells the WebView the request was handled here.
                            if (request.getUrl()
                                    .toString().contains("http://") ||
                                    request.getUrl()
                                            .toString().contains("https://")) {
                                view.loadUrl(request.getUrl().toString());
                            } else {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(request.getUrl());
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    ex.getMessage();
                                }
                            }

                            return true;

                        }

                        @Override
                        public void onPageStarted(
                                WebView view,
                                String url,
                                Bitmap favicon
                        ) {

                            super.onPageStarted(
                                    view,
                                    url,
                                    favicon
                            );

                            // Shown on every page start, including pages opened from links, and
                            // hidden again when the page finishes.
                            progress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(
                                WebView view,
                                String url
                        ) {

                            super.onPageFinished(
                                    view,
                                    url
                            );

                            progress.setVisibility(View.GONE);
                        }

                    };

                    web.setWebViewClient(viewClient);
                    // DOM storage and JavaScript are on for every web kind.
                    web.getSettings()
                            .setDomStorageEnabled(true);
                    web.getSettings()
                            .setJavaScriptEnabled(true);

                }

                GradientDrawable ok_shape = null,
                        xBtn_shape = null,
                        cBtn_shape = null;

                // A background cast can fail, or hit a null button. The shape then stays null and
                // the colour-filter fallback below is used.
                try {

                    ok_shape = (GradientDrawable) okBtn.getBackground();

                } catch (Exception ex) {
                    ex.getMessage();

                }

                try {

                    xBtn_shape = (GradientDrawable) xBtn.getBackground();

                } catch (Exception ex) {
                    ex.getMessage();

                }

                try {

                    cBtn_shape = (GradientDrawable) closeBtn.getBackground();
                } catch (Exception ex) {
                    ex.getMessage();
                }

                // Starts at full parent size. Most kinds override this with imageParams further
                // down.
                image.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                ));
                GradientDrawable layout_shape = null;

                View layerView = null;

                // Opacity and the border apply to whichever view carries the content: the WebView,
                // the hidden view for nts, or the image.
                if (function_name.equals("svc") ||
                        function_name.equals("lbcs") ||
                        function_name.equals("aich") ||
                        bc.equals("nth")) {
                    layerView = web;

                } else if (bc.equals("nts")) {
                    layerView = hidden;
                    image.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    layerView = image;
                    image.setCropToPadding(true);
                }
                layerView.setAlpha(Float.parseFloat(opacity));

                // bbr "1" draws the border. The bitmap gets rounded corners with the same radius,
                // and the background shape gets colour, radius and stroke. Padding equal to the
                // stroke keeps the content inside the border, and clipping keeps it inside the
                // rounded outline.
                if (bbr.equals("1")) {

                    if (bitmap != null) {

                        image.setImageBitmap(roundCornerImage(
                                bitmap,
                                radius
                        ));
                    }
                    try {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            layerView.setBackground(activity.getResources().getDrawable(R.drawable.wis_banner_bg, null));
                        } else {
                            layerView.setBackground(activity.getResources().getDrawable(R.drawable.wis_banner_bg));
                        }

                        if (layerView != null) {
                            try {

                                layout_shape = (GradientDrawable) layerView.getBackground();
                                layout_shape.setColor(Color.parseColor(bgc));
                                layout_shape.setCornerRadius(radius);
                                // bbrst is parsed again here. A non-numeric value throws after
                                // colour and radius are set, which skips padding and clipping.
                                layout_shape.setStroke(Integer.parseInt(bbrst), Color.parseColor(bbrclr));
                                layerView.setPadding(stroke, stroke, stroke, stroke);
                                layerView.setClipToOutline(true);

                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                } else {

                    // Without a border, a plain colour sits behind the bitmap.
                    if (bitmap != null) {

                        image.setImageBitmap(bitmap);
                    }

                    image.setBackgroundColor(Color.parseColor(bgc));
                }

                image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // bfs is already in pixels, so COMPLEX_UNIT_PX prevents a second scaling. Button
                // height is that size plus density(20), e.g. 42 + 55 = 97 px where density(20) is
                // 55. oktmp is reused by the slide-in kinds below.
                if (isNumeric(bfs)) {
                    oktmp = Integer.parseInt(bfs);
                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(bfs));
                }

                oktmp = oktmp + density(20, activity);

                RelativeLayout.LayoutParams okParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                oktmp);
                okParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                okParams.setMargins(
                        0,
                        0,
                        density(20, activity),
                        density(20, activity)
                );

                okBtn.setPadding(
                        density(15, activity),
                        density(5, activity),
                        density(15, activity),
                        density(5, activity));
                okBtn.setLayoutParams(okParams);
                try {
                    okBtn.setTextColor(Color.parseColor(bfc));
                    if (ok_shape != null) {
                        ok_shape.setColor(Color.parseColor(bbgc));
                        ok_shape.setCornerRadius(ok_radius);
                        ok_shape.setStroke(ok_stroke, Color.parseColor(okBtnbrclr));
                    } else {
                        Drawable ok_drawable = okBtn.getBackground();
                        ok_drawable.setColorFilter(Color.parseColor(bbgc), PorterDuff.Mode.SRC_IN);
                        okBtn.setBackground(ok_drawable);
                    }

                } catch (Exception ex) {
                    ex.getMessage();
                }

                // Same sizing as the OK button: font size plus density(20), anchored bottom-left
                // with a density(20) margin.
                Integer xtmp = 0;

                if (isNumeric(xfs)) {
                    xtmp = Integer.parseInt(xfs);
                    xBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(xfs));
                }
                xtmp = xtmp + density(20, activity);

                RelativeLayout.LayoutParams xParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                xtmp);
                xParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                xParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                xParams.setMargins(
                        density(20, activity),
                        0,
                        0,
                        density(20, activity)
                );

                xBtn.setPadding(density(15, activity),
                        density(5, activity),
                        density(15, activity),
                        density(5, activity));
                xBtn.setLayoutParams(xParams);
                xBtn.setVisibility(View.VISIBLE);
                try {
                    xBtn.setTextColor(Color.parseColor(xfc));

                    if (xBtn_shape != null) {
                        xBtn_shape.setColor(Color.parseColor(xbgc));
                        xBtn_shape.setCornerRadius(xBtn_radius);
                        xBtn_shape.setStroke(xBtn_stroke, Color.parseColor(xBtnbrclr));
                    } else {
                        Drawable x_drawable = xBtn.getBackground();
                        x_drawable.setColorFilter(Color.parseColor(xbgc), PorterDuff.Mode.SRC_IN);
                        xBtn.setBackground(x_drawable);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }

                try {
                    subT.setTextColor(Color.parseColor(sfc));
                } catch (Exception ex) {
                    ex.getMessage();
                }
                if (isNumeric(sfs)) {
                    subT.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(sfs));
                }

                try {
                    capT.setTextColor(Color.parseColor(cfc));
                } catch (Exception ex) {
                    ex.getMessage();
                }
                if (isNumeric(cfs)) {
                    capT.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(cfs));
                }

                // The two default branches give the same square. Only explicit, numeric, non-zero
                // cBtnW and cBtnH change the size.
                Integer ctmp = density(40, activity);
                RelativeLayout.LayoutParams cParams = null;
                if (cBtnW.equals("0") ||
                        cBtnH.equals("0") ||
                        !isNumeric(cBtnH) ||
                        !isNumeric(cBtnW)) {
                    if (closeButtonBitmap != null) {
                        int cwh = density(40, activity);
                        cParams =
                                new RelativeLayout.LayoutParams(cwh, cwh);
                    } else {
                        cParams =
                                new RelativeLayout.LayoutParams(ctmp, ctmp);
                    }
                } else {
                    closewidth = density(Integer.parseInt(cBtnW), activity);
                    closeheight = density(Integer.parseInt(cBtnH), activity);
                    cParams = new RelativeLayout.LayoutParams(closewidth, closeheight);
                }

                // Read back from the params because the position arithmetic below subtracts the
                // button's own size.
                closewidth = cParams.width;
                closeheight = cParams.height;

                //Close Button Position
                //This is for Top,Bottom,Right and Left respectively
                //Top
                if (!cBtnTop.equals("0") && isNumeric(cBtnTop)) {
                    // Top wins over bottom, and right wins over left. A positive top is the y
                    // offset. A negative top is also copied into bottom, the button stays at y 0,
                    // and the window is grown below to make room.
                    top = density(Integer.parseInt(cBtnTop), activity);
                    if (top < 0) {
                        bottom = top;
                        positionY = 0;
                    } else {
                        positionY = top;
                    }
                }
                // Bottom
                else if (!cBtnBottom.equals("0") && isNumeric(cBtnBottom)) {
                    // Measured from the bottom edge: y = h - bottom - closeheight, e.g. 1000 - 40
                    // - 80 = 880.
                    bottom = density(Integer.parseInt(cBtnBottom), activity);
                    positionY = Integer.parseInt(h) - bottom - closeheight;
                } else {
                    positionY = 0;
                }
                //Right
                if (!cBtnRight.equals("0") && isNumeric(cBtnRight)) {
                    // Measured from the right edge: x = w - right - closewidth, e.g. 600 - 20 - 80
                    // = 500. A negative right pushes the button past the edge, and the value is
                    // also kept in left.
                    right = density(Integer.parseInt(cBtnRight), activity);
                    if (right < 0) {
                        positionX = Integer.parseInt(w) - right - closewidth;
                        left = right;
                    } else {
                        positionX = Integer.parseInt(w) - right - closewidth;
                    }
                }
                //Left
                else if (!cBtnLeft.equals("0") && isNumeric(cBtnLeft)) {
                    // A negative left pins the button to x 0.
                    left = density(Integer.parseInt(cBtnLeft), activity);
                    if (left < 0) {
                        positionX = 0;
                    } else {
                        positionX = left;
                    }

                } else {
                    // With no horizontal offset, the button sits flush with the right edge.
                    positionX = Integer.parseInt(w) - closewidth;
                }

                // When all four offsets are "0", the button is aligned top-right by layout rules
                // with raw 15 px margins. Otherwise it is placed only by absolute left and top
                // margins.
                if (cBtnTop.equals("0") &&
                        cBtnRight.equals("0") &&
                        cBtnLeft.equals("0") &&
                        cBtnBottom.equals("0")) {
                    cParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    cParams.setMargins(0, 15, 15, 0);
                } else {
                    cParams.setMargins(positionX,
                            positionY, 0, 0);

                }

                try {
                    closeBtn.setText(cBtntxt);
                    if (isNumeric(cBtnfs)) {
                        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(cBtnfs));
                    }

                    closeBtn.setTextColor(Color.parseColor(cBtnClr));
                    // With a shape, radius and stroke are set, and a cBtnbrclr of "0" gives a
                    // transparent stroke. Without a shape, the background is tinted with the text
                    // colour.
                    if (cBtn_shape != null) {
                        cBtn_shape.setCornerRadius(cBtn_radius);
                        if (!cBtnbrclr.equals("0")) {
                            cBtn_shape.setStroke(cBtn_stroke, Color.parseColor(cBtnbrclr));
                        } else {
                            cBtn_shape.setStroke(cBtn_stroke, 0);
                        }
                    } else {
                        Drawable cBtn_drawable = closeBtn.getBackground();
                        cBtn_drawable.setColorFilter(Color.parseColor(cBtnClr), PorterDuff.Mode.SRC_IN);
                        closeBtn.setBackground(cBtn_drawable);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }

                final Button finalCloseBtn = closeBtn;
                // Requested even when closeButtonBitmap already loaded. A successful response
                // replaces the background and clears the text glyph. A failure is ignored and the
                // glyph stays.
                ImageRequest cir = new ImageRequest(
                        cBtnImg,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                if (response != null) {
                                    BitmapDrawable drawable = new BitmapDrawable(
                                            activity.getResources(),
                                            response
                                    );
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finalCloseBtn.setBackground(drawable);
                                    } else {
                                        finalCloseBtn.setBackgroundDrawable(drawable);

                                    }
                                    finalCloseBtn.setText("");
                                }
                            }
                        },
                        0, // maxWidth
                        0, // maxHeight
                        ImageView.ScaleType.FIT_XY, // scale type
                        Bitmap.Config.RGB_565, // Image decode configuration
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
                queue.add(cir);
                closeBtn.setLayoutParams(cParams);

                // The banner size. For the dialog kinds it is final at this point.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                //Close Button negative value dimension
                if ((isNumeric(cBtnTop) && Integer.parseInt(cBtnTop) < 0) ||
                        (isNumeric(cBtnRight) && Integer.parseInt(cBtnRight) < 0) ||
                        (isNumeric(cBtnLeft) && Integer.parseInt(cBtnLeft) < 0) ||
                        (isNumeric(cBtnBottom) && Integer.parseInt(cBtnBottom) < 0)
                ) {

                    // A negative offset lets the close button overhang the banner. The window
                    // grows by that amount and the image shifts back inside. Example: right -20 on
                    // a 600 px banner gives w 620 and an image left margin of 10. Top -30 on a 400
                    // px banner gives h 430 and a top margin of 30.
                    if (right < 0) {
                        w = String.valueOf(Integer.parseInt(w) + Math.abs(right));
                        imageParams.leftMargin = Math.abs(right) / 2;
                    }

                    if (top < 0) {
                        h = String.valueOf(Integer.parseInt(h) + Math.abs(top));
                        imageParams.topMargin = Math.abs(top);
                    }

                    if (bottom < 0) {
                        h = String.valueOf(Integer.parseInt(h) + Math.abs(bottom));
                    }
                }
                // These styles keep the image at full parent size.
                if (!(bc.equals("nt") ||
                        bc.equals("nts") ||
                        bc.equals("ntimg") ||
                        bc.equals("nth"))) {
                    image.setLayoutParams(imageParams);
                }

                if (function_name.equals("lbcs")) {
                    web.setLayoutParams(imageParams);
                }

            }

            // Text fields accept HTML. FROM_HTML_MODE_LEGACY is used on N and later, the
            // one-argument call before that.
            if (okBtn != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    okBtn.setText(Html.fromHtml(btx, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    okBtn.setText(Html.fromHtml(btx), TextView.BufferType.SPANNABLE);
                }
            }
            if (xBtn != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    xBtn.setText(Html.fromHtml(xtx, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    xBtn.setText(Html.fromHtml(xtx), TextView.BufferType.SPANNABLE);
                }
            }
            if (capT != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    capT.setText(Html.fromHtml(cap, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    capT.setText(Html.fromHtml(cap), TextView.BufferType.SPANNABLE);
                }
            }
            if (subT != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    subT.setText(Html.fromHtml(sub, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    subT.setText(Html.fromHtml(sub), TextView.BufferType.SPANNABLE);
                }
            }

            // A new dialog is created on every call, including kinds that attach their view to the
            // activity instead of showing the dialog.
            imageLayoutView = layoutView;
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(
                    Window.FEATURE_NO_TITLE
            );
            if (imageLayoutView != null) {
                dialog.setContentView(imageLayoutView);
            }
            // w and h are pixels here. The window takes the banner's size, not the screen's.
            dialog.getWindow().setLayout(Integer.parseInt(w), Integer.parseInt(h));

            // coc "1" or "0" sets cancelability. Any other value keeps Dialog's default, which is
            // cancelable.
            if (isNumeric(coc) && Integer.parseInt(coc) == 1)
                dialog.setCancelable(true);
            else if (isNumeric(coc) && Integer.parseInt(coc) == 0)
                dialog.setCancelable(false);
            // Cancels from back press or an outside touch also count as closes.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closecounter++;
                }
            });

            // Transparent window background, so only the banner's own shape and rounded corners
            // show.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(
                            Color.TRANSPARENT
                    )
            );

            if (function_name.equals("imgtxt")) {

                // Empty texts become INVISIBLE rather than GONE, so the layout keeps their space.
                if (cap == null ||
                        (cap != null && cap.equals(""))) {
                    if (capT != null)
                        capT.setVisibility(View.INVISIBLE);
                }
                if (sub == null ||
                        (sub != null && sub.equals(""))) {
                    if (subT != null)
                        subT.setVisibility(View.INVISIBLE);
                }
                if (btx == null ||
                        (btx != null && btx.equals(""))) {
                    if (okBtn != null)
                        okBtn.setVisibility(View.INVISIBLE);
                }
                if (xtx == null ||
                        (xtx != null && xtx.equals(""))) {
                    if (xBtn != null)
                        xBtn.setVisibility(View.INVISIBLE);
                }
                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                }

                // Showing a dialog for an activity that is finishing can fail to attach its
                // window.
                if (!activity.isFinishing()) {
                    if (imageLayoutView != null) {
                        dialog.show();
                    }
                }

            } else if (function_name.equals("img")) {

                // Image only: all texts and buttons are hidden, and the touch handler below makes
                // the whole banner clickable.
                if (capT != null)
                    capT.setVisibility(View.INVISIBLE);
                if (subT != null)
                    subT.setVisibility(View.INVISIBLE);
                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);
                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                }

                if (!activity.isFinishing()) {
                    if (imageLayoutView != null) {
                        dialog.show();
                    }
                }

            } else if (function_name.equals("svc") || function_name.equals("ajx")) {
                // A touch on a link closes the dialog, finishes this activity and opens the link
                // in another app. Returning false lets the WebView still process the touch.
                web.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        WebView.HitTestResult hr = ((WebView) v).getHitTestResult();

                        if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hr.getExtra()));
                            dialog.dismiss();
                            closecounter++;
                            activity.finish();
                            activity.startActivity(myIntent);
                        }

                        return false;
                    }
                });

                // c10 is loaded as a URL. The web layer then replaces the banner layout as the
                // dialog's content.
                web.loadUrl(c10);
                dialog.setContentView(webview);

                if (closeBtn != null) {
                    if (cBtn.equals("1")) {
                        closeBtn.setVisibility(View.VISIBLE);
                    } else {
                        closeBtn.setVisibility(View.INVISIBLE);
                    }
                }
                if (!activity.isFinishing()) {
                    dialog.show();
                }

            } else if (function_name.equals("cs")) {
                // These kinds hide every part and never show or attach anything.
                if (capT != null)
                    capT.setVisibility(View.INVISIBLE);
                if (subT != null)
                    subT.setVisibility(View.INVISIBLE);
                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);
                if (closeBtn != null)
                    closeBtn.setVisibility(View.INVISIBLE);

            } else if (function_name.equals("csjq")) {
                if (capT != null)
                    capT.setVisibility(View.INVISIBLE);
                if (subT != null)
                    subT.setVisibility(View.INVISIBLE);
                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);
                if (closeBtn != null)
                    closeBtn.setVisibility(View.INVISIBLE);

            } else if (function_name.equals("lbcs")) {

                // The content is generated from the JSON and loaded with an empty base URL. File
                // URLs may not reach other files or origins.
                String html_tag = createHTMLContent(object);

                //Adding Content Data in webview with formated html code "html_tag"
                if (web != null) {

                    if (web.getSettings() != null) {

                        web.getSettings()
                                .setBuiltInZoomControls(true);
                        web.getSettings()
                                .setUseWideViewPort(true);
                        web.getSettings()
                                .setAllowUniversalAccessFromFileURLs(false);
                        web.getSettings()
                                .setAllowFileAccessFromFileURLs(false);
                    }

                    web.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                            if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hr.getExtra()));
                                dialog.dismiss();
                                closecounter++;
                                activity.finish();
                                activity.startActivity(myIntent);
                            }
                            return false;
                        }
                    });
                    web.loadDataWithBaseURL("", html_tag, "text/html", "UTF-8", "");
                }
                dialog.setContentView(webview);

                if (closeBtn != null) {
                    if (cBtn.equals("1")) {
                        closeBtn.setVisibility(View.VISIBLE);
                    } else {
                        closeBtn.setVisibility(View.INVISIBLE);
                    }
                }
                if (!activity.isFinishing()) {
                    if (imageLayoutView != null) {
                        dialog.show();
                    }
                }
            } else if (function_name.equals("br") ||
                    function_name.equals("bc") ||
                    function_name.equals("bl") ||
                    function_name.equals("bs") ||
                    function_name.equals("tl") ||
                    function_name.equals("tr") ||
                    function_name.equals("tc") ||
                    function_name.equals("ts")) {

                // Slide-in text notifications are added to the activity's own content instead of
                // the dialog.
                if (closeBtn != null) {
                    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, density(20, activity));
                }
                // A view can have only one parent, so any earlier attachment is removed before
                // addContentView.
                if (imageLayoutView != null && imageLayoutView.getParent() != null) {
                    ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                }

                // Text is measured at most density(196) wide, or the full screen width for the
                // stretched kinds, so the line counts below reflect wrapping.
                int ntf_width = density(196, activity);

                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ntf_width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                if (function_name.equals("bs") || function_name.equals("ts")) {
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, View.MeasureSpec.AT_MOST);
                }

                // The button is a little shorter than in the dialog: font size + density(20) -
                // density(5).
                oktmp = oktmp - density(5, activity);

                RelativeLayout.LayoutParams okParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                oktmp);

                okParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                okParams.setMargins(
                        density(10, activity),
                        density(10, activity),
                        density(10, activity),
                        density(10, activity)
                );

                if (okBtn != null) {

                    okBtn.setLayoutParams(okParams);
                    okBtn.measure(widthMeasureSpec, heightMeasureSpec);
                }

                RelativeLayout.LayoutParams capParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                capParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                capParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                capParams.setMargins(
                        density(10, activity),
                        density(10, activity),
                        density(10, activity),
                        density(5, activity)
                );

                if (capT != null) {

                    capT.setLayoutParams(capParams);
                    capT.setGravity(Gravity.LEFT);
                    capT.measure(widthMeasureSpec, heightMeasureSpec);
                }

                RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                subParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                subParams.addRule(RelativeLayout.ALIGN_LEFT);

                if (capT != null) {
                    subParams.addRule(RelativeLayout.BELOW, capT.getId());
                }
                subParams.setMargins(
                        density(10, activity),
                        0,
                        density(10, activity),
                        density(10, activity)
                );

                if (subT != null) {
                    subT.setGravity(Gravity.LEFT);
                    subT.setPadding(0, 0, 0, density(7, activity));
                    subT.setLayoutParams(subParams);
                    subT.measure(widthMeasureSpec, heightMeasureSpec);
                }

                // Height is estimated from wrapped lines: per field, lines × line height / scale
                // factor, plus 50; it is 30 when no field has text. density() then turns the sum
                // into pixels. Example with factor 2.0: caption 2 × ceil(40/2) = 40, sub 3 ×
                // ceil(30/2) = 45, button 1 × 36/2 = 18; the total is 103 + 50 = 153.
                float scale_factor = calculateDensityCoefficent(activity);

                double c_width = 0.0, s_width = 0.0, o_width = 0.0;

                if (capT != null) {
                    c_width = capT.getLineCount();
                }
                if (subT != null) {
                    s_width = subT.getLineCount();
                }
                if (okBtn != null) {
                    o_width = okBtn.getLineCount();
                }

                // The measure() calls above must run first, because getLineCount reads the text
                // layout that measuring creates.
                double calculated_height = 0.0;
                if (cap != null && !cap.equals("") && capT != null) {
                    calculated_height += c_width * Math.ceil((double) capT.getLineHeight() / scale_factor);
                }

                if (sub != null && !sub.equals("") && subT != null) {
                    calculated_height += s_width * Math.ceil((double) subT.getLineHeight() / scale_factor);
                }
                if (btx != null && !btx.equals("") && okBtn != null) {
                    calculated_height += o_width * (Math.ceil(okBtn.getLineHeight())) / scale_factor;
                }

                if (calculated_height == 0) {
                    calculated_height = 30.0;
                } else {
                    calculated_height += 50.0;
                }

                // Fixed width of density(216), wider than the density(196) measuring limit.
                w = String.valueOf(density(216, activity));
                h = String.valueOf(density((int) calculated_height, activity));

                // Empty fields are removed from their parent as well as hidden, so they take no
                // space in the notification.
                if (cap == null ||
                        (cap != null && cap.equals(""))) {
                    if (capT != null) {
                        capT.setVisibility(View.INVISIBLE);
                        if (capT.getParent() != null && capT.getParent() instanceof ViewGroup) {
                            ((ViewGroup) capT.getParent()).removeView(capT);
                        }
                    }
                }
                if (sub == null ||
                        (sub != null && sub.equals(""))) {
                    if (subT != null) {
                        subT.setVisibility(View.INVISIBLE);
                        if (subT.getParent() != null && subT.getParent() instanceof ViewGroup) {
                            ((ViewGroup) subT.getParent()).removeView(subT);
                        }
                    }
                }
                if (btx == null ||
                        (btx != null && btx.equals(""))) {
                    if (okBtn != null) {
                        okBtn.setVisibility(View.INVISIBLE);
                        if (okBtn.getParent() != null && okBtn.getParent() instanceof ViewGroup) {
                            ((ViewGroup) okBtn.getParent()).removeView(okBtn);
                        }
                    }
                }
                if (xtx == null ||
                        (xtx != null && xtx.equals(""))) {
                    if (xBtn != null) {
                        xBtn.setVisibility(View.INVISIBLE);
                        if (xBtn.getParent() != null && xBtn.getParent() instanceof ViewGroup) {
                            ((ViewGroup) xBtn.getParent()).removeView(xBtn);
                        }
                    }
                }
                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                    if (closeBtn.getParent() != null && closeBtn.getParent() instanceof ViewGroup) {
                        ((ViewGroup) closeBtn.getParent()).removeView(closeBtn);
                    }
                }

                // Sizes are in pixels. The "s" kinds stretch to full width and keep the same
                // height.
                FrameLayout.LayoutParams br = null;
                br = new FrameLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                Animation animation = null;

                // A "t" suffix slides down from the top and a "b" suffix slides up from the
                // bottom. l, c and r pick the horizontal edge, and s stretches to full width.
                if (function_name.equals("tl")) {
                    br.gravity = Gravity.LEFT | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                } else if (function_name.equals("tc")) {
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("tr")) {
                    br.gravity = Gravity.RIGHT | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("ts")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("bl")) {
                    br.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("bc")) {
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("br")) {
                    br.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("bs")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                }

                if (animation != null) {
                    imageLayoutView.startAnimation(animation);
                }

                // Centred kinds only get the margin on their own edge. All other kinds get all
                // four margins.
                if (function_name.equals("bc") || function_name.equals("tc")) {
                    if (function_name.equals("bc")) {
                        br.setMargins(0, 0, 0, density(mbottom, activity));
                    } else if (function_name.equals("tc")) {
                        br.setMargins(0, density(mtop, activity), 0, 0);
                    }
                } else {
                    br.setMargins(
                            density(mleft, activity),
                            density(mtop, activity),
                            density(mright, activity),
                            density(mbottom, activity));
                }

                ViewGroup cont = (ViewGroup) activity
                        .getWindow()
                        .getDecorView();
                // Attached over the activity content. It stays until a close handler removes it.
                activity.addContentView(imageLayoutView, br);

            } else if (function_name.equals("aich")) {

                // The web content is placed inside an existing FrameLayout of the activity, chosen
                // by slc. With no match, nothing is shown.
                String html_tag = createHTMLContent(object);

                // Find the FrameLayout matching the selector

                ViewGroup frame = null;
                ViewGroup cont = (ViewGroup) activity
                        .getWindow()
                        .getDecorView();

                ArrayList viewlist = new ArrayList<>();
                viewlist = listOfSubview(cont, "", viewlist);
                String l_name = "FrameLayout";
                for (int i = 0; i < viewlist.size(); i++) {
                    // A frame is used only when slc is non-empty and some subview's text form
                    // contains both slc and "FrameLayout".
                    if (!slc.equals("") && viewlist.get(i).toString().contains(slc) && viewlist.get(i).toString().contains(l_name)) {
                        frame = returnLayout(cont, "", new ArrayList<String>(), slc, l_name);
                        break;
                    }
                }

                //Adding the webview into the found FrameLayout
                if (frame != null) {
                    frame.setVisibility(View.VISIBLE);

                    if (web.getSettings() != null) {
                        web.setVerticalScrollBarEnabled(false);
                        web.setHorizontalScrollBarEnabled(false);
                        web.getSettings()
                                .setAllowUniversalAccessFromFileURLs(false);
                        web.getSettings()
                                .setAllowFileAccessFromFileURLs(false);
                    }

                    int marginleft = 0,
                            marginright = 0,
                            margintop = 0,
                            marginbottom = 0;

                    // Here the margins go through density(). The frame receives them only if its
                    // params support margins.
                    if (isNumeric(mrgLeft)) {
                        marginleft = density(Integer.parseInt(mrgLeft), activity);
                    }
                    if (isNumeric(mrgTop)) {
                        margintop = density(Integer.parseInt(mrgTop), activity);
                    }
                    if (isNumeric(mrgRight)) {
                        marginright = density(Integer.parseInt(mrgRight), activity);
                    }
                    if (isNumeric(mrgBottom)) {
                        marginbottom = density(Integer.parseInt(mrgBottom), activity);
                    }

                    if (web != null) {
                        web.loadDataWithBaseURL("", html_tag, "text/html", "UTF-8", "");
                    }
                    if (frame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
                        p.setMargins(marginleft, margintop, marginright, marginbottom);
                        frame.requestLayout();
                    }
                    frame.setVerticalScrollBarEnabled(false);
                    frame.setHorizontalScrollBarEnabled(false);

                    // Detach from any earlier parent before adding to the frame.
                    if (web != null && web.getParent() != null) {
                        ((ViewGroup) web.getParent()).removeView(web);
                    }
                    if (web != null) {
                        frame.addView(web);
                        web.setOnTouchListener(new View.OnTouchListener() {
                            // clickflag makes this listener record the click cookie and call
                            // _clink only on its first touch.
                            int value = 0;
                            boolean clickflag = true;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                value++;
                                WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                                if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hr.getExtra()));
                                    dialog.dismiss();
                                    closecounter++;
                                    activity.finish();
                                    activity.startActivity(myIntent);
                                }
                                if (clickflag) {
                                    saveClickCookie(object);
                                    _clink(object);
                                    clickflag = false;
                                }
                                // Returning true for ACTION_MOVE consumes drags, so the embedded
                                // page does not scroll. Other events pass through.
                                return event.getAction() == MotionEvent.ACTION_MOVE;
                            }
                        });
                    }
                }

            } else if (function_name.equals("nibl") ||
                    function_name.equals("nibr") ||
                    function_name.equals("nibc") ||
                    function_name.equals("nibs") ||
                    function_name.equals("nitl") ||
                    function_name.equals("nitr") ||
                    function_name.equals("nitc") ||
                    function_name.equals("nits")) {

                if (closeBtn != null)
                    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, density(20, activity));
                if (imageLayoutView != null && imageLayoutView.getParent() != null) {
                    ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                }
                // 216 is a raw value here, not passed through density(). The fitted size is
                // converted afterwards.
                int max_width = 216, max_height = 0;

                if (bitmap != null) {
                    max_height = bitmap.getHeight();
                }
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(max_width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                // The stretched kinds fit against the full usable area, which is already in
                // pixels, so their second result is used without density().
                if (function_name.equals("nibs") || function_name.equals("nits")) {
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, View.MeasureSpec.AT_MOST);
                    max_width = width;
                    max_height = height;
                }
                // Without a bitmap, w and h keep the values fitted earlier.
                if (bitmap != null && image != null) {
                    float aspect_ratio = findRatio("", "", bitmap);

                    Pair<String, String> ntimg = finalMetrics(max_width, max_height, bitmap.getWidth(), bitmap.getHeight(), aspect_ratio);

                    w = String.valueOf(density(Integer.parseInt(ntimg.first), activity));
                    h = String.valueOf(density(Integer.parseInt(ntimg.second), activity));

                    if (function_name.equals("nibs") || function_name.equals("nits")) {
                        Pair<String, String> nis;
                        nis = finalMetrics(max_width, max_height, max_width + 1, bitmap.getHeight(), aspect_ratio);

                        w = nis.first;
                        h = nis.second;
                    }
                }

                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }

                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                    if (closeBtn.getParent() != null && closeBtn.getParent() instanceof ViewGroup) {
                        ((ViewGroup) closeBtn.getParent()).removeView(closeBtn);
                    }
                }

                FrameLayout.LayoutParams br = null;
                br = new FrameLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                Animation animation = null;

                if (function_name.equals("nitl")) {
                    br.gravity = Gravity.LEFT | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                } else if (function_name.equals("nitc")) {
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nitr")) {
                    br.gravity = Gravity.RIGHT | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nits")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nibl")) {
                    br.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nibc")) {
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nibr")) {
                    br.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nibs")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                }

                if (animation != null) {
                    imageLayoutView.startAnimation(animation);
                }

                if (function_name.equals("nibc") || function_name.equals("nitc")) {
                    if (function_name.equals("nibc")) {
                        br.setMargins(0, 0, 0, density(mbottom, activity));
                    } else if (function_name.equals("nitc")) {
                        br.setMargins(0, density(mtop, activity), 0, 0);
                    }
                } else {
                    br.setMargins(density(mleft, activity), density(mtop, activity), density(mright, activity), density(mbottom, activity));
                }

                if (capT != null)
                    capT.setVisibility(View.INVISIBLE);
                if (subT != null)
                    subT.setVisibility(View.INVISIBLE);
                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);

                activity.addContentView(imageLayoutView, br);

            } else if (function_name.equals("nsbl") ||
                    function_name.equals("nsbr") ||
                    function_name.equals("nsbc") ||
                    function_name.equals("nsbs") ||
                    function_name.equals("nstl") ||
                    function_name.equals("nstr") ||
                    function_name.equals("nstc") ||
                    function_name.equals("nsts")) {

                if (closeBtn != null)
                    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, density(20, activity));
                if (imageLayoutView != null && imageLayoutView.getParent() != null) {
                    ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                }

                // w is still the dialog-fitted pixel width. When "w" is missing or null in the
                // JSON, the measuring limit is 280.
                int max_width = Integer.parseInt(w);

                if (object.isNull("w")) {
                    max_width = 280;
                }

                int max_height = 150;

                if (bbr.equals("0")) {
                    imageLayoutView.setBackgroundColor(Color.parseColor(bgc));
                }

                // Fallbacks already in pixels. JSON values lose their "p" suffix and go through
                // density(); non-numeric ones fall back to these.
                String c1 = "80", c2 = "80",
                        c3 = "0", c4 = "",
                        c5 = "20", c6 = "20";

                if (!object.isNull("c1")) {

                    c1 = object.getString("c1");
                    c1 = c1.contains("p") ? substring(c1, "p") : c1;

                    if (isNumeric(c1)) {
                        c1 = String.valueOf(density(Integer.parseInt(c1), activity));
                    } else {
                        c1 = "80";

                    }
                }

                if (!object.isNull("c2")) {
                    c2 = object.getString("c2");
                    c2 = c2.contains("p") ? substring(c2, "p") : c2;
                    if (isNumeric(c2)) {
                        c2 = String.valueOf(density(Integer.parseInt(c2), activity));

                    } else {
                        c2 = "80";
                    }

                }

                if (!object.isNull("c3")) {
                    c3 = object.getString("c3");
                    c3 = c3.contains("p") ? substring(c3, "p") : c3;

                    if (isNumeric(c3)) {
                        c3 = String.valueOf(density(Integer.parseInt(c3), activity));

                    } else {
                        c3 = "0";

                    }
                }

                if (!object.isNull("c4")) {
                    c4 = object.getString("c4");

                }

                if (!object.isNull("c5")) {
                    c5 = object.getString("c5");
                    c5 = c5.contains("p") ? substring(c5, "p") : c5;

                    if (isNumeric(c5)) {
                        c5 = String.valueOf(density(Integer.parseInt(c5), activity));

                    } else {
                        c5 = "20";

                    }
                }

                if (!object.isNull("c6")) {
                    c6 = object.getString("c6");
                    c6 = c6.contains("p") ? substring(c6, "p") : c6;
                    if (isNumeric(c6)) {
                        c6 = String.valueOf(density(Integer.parseInt(c6), activity));

                    } else {
                        c6 = "20";

                    }
                }

                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(max_width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // Image height is c2, and its width is c2 × sratio: c2 160 at 1.5 gives 240. c5 is
                // the margin on all four sides.
                int swidth = 0;
                if (bitmap != null && image != null) {
                    float sratio = findRatio(c1, c2, bitmap);

                    swidth = (int) (Integer.parseInt(c2) * sratio);

                    RelativeLayout.LayoutParams simage_params =
                            new RelativeLayout.LayoutParams(
                                    swidth,
                                    Integer.parseInt(c2));
                    simage_params.setMargins(
                            Integer.parseInt(c5),
                            Integer.parseInt(c5),
                            Integer.parseInt(c5),
                            Integer.parseInt(c5));
                    image.setLayoutParams(simage_params);

                }
                // Text starts to the right of the image: 240 + c5 40 + c6 40 = 320 px from the
                // left.
                int textmargin = swidth + Integer.parseInt(c5) + Integer.parseInt(c6);
                RelativeLayout.LayoutParams capParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                capParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                capParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                capParams.setMargins(
                        textmargin,
                        density(15, activity),
                        density(10, activity),
                        density(5, activity)
                );

                if (capT != null) {
                    capT.setLayoutParams(capParams);
                    capT.setGravity(Gravity.LEFT);
                    capT.measure(widthMeasureSpec, heightMeasureSpec);
                }

                RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                subParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                subParams.addRule(RelativeLayout.ALIGN_LEFT);

                if (capT != null) {
                    subParams.addRule(RelativeLayout.BELOW, capT.getId());
                }
                subParams.setMargins(
                        textmargin,
                        (Integer.parseInt(c5) + density(3, activity)),
                        density(10, activity),
                        density(10, activity)
                );

                if (subT != null) {
                    subT.setGravity(Gravity.LEFT);
                    subT.setPadding(0, 0, 0, density(7, activity));
                    subT.setLayoutParams(subParams);
                    subT.measure(widthMeasureSpec, heightMeasureSpec);
                }

                // Without "h" or "w" keys, the banner is density(120) high and density(280) wide.
                if (object.isNull("h")) {
                    h = String.valueOf(density(120, activity));
                }
                if (object.isNull("w")) {
                    w = String.valueOf(density(280, activity));
                }

                if (cap == null ||
                        (cap != null && cap.equals(""))) {
                    if (capT != null) {
                        capT.setVisibility(View.INVISIBLE);
                        if (capT.getParent() != null && capT.getParent() instanceof ViewGroup) {
                            ((ViewGroup) capT.getParent()).removeView(capT);
                        }
                    }
                }
                if (sub == null ||
                        (sub != null && sub.equals(""))) {
                    if (subT != null) {
                        subT.setVisibility(View.INVISIBLE);
                        if (subT.getParent() != null && subT.getParent() instanceof ViewGroup) {
                            ((ViewGroup) subT.getParent()).removeView(subT);
                        }
                    }
                }

                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                    if (closeBtn.getParent() != null && closeBtn.getParent() instanceof ViewGroup) {
                        ((ViewGroup) closeBtn.getParent()).removeView(closeBtn);
                    }
                }
                // The close button is placed against the final w and h, before any overhang
                // enlarges them.
                setCloseDimensions(closeBtn, cBtnTop, cBtnBottom, cBtnRight, cBtnLeft, closewidth, closeheight, w, h);
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));
                //Close Button negative value dimension
                if ((isNumeric(cBtnTop) && Integer.parseInt(cBtnTop) < 0) ||
                        (isNumeric(cBtnRight) && Integer.parseInt(cBtnRight) < 0) ||
                        (isNumeric(cBtnLeft) && Integer.parseInt(cBtnLeft) < 0) ||
                        (isNumeric(cBtnBottom) && Integer.parseInt(cBtnBottom) < 0)
                ) {
                    // The overhang shifts image, caption and sub text by the same amount as the
                    // frame.
                    RelativeLayout.LayoutParams img_new = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    RelativeLayout.LayoutParams cap_new = (RelativeLayout.LayoutParams) capT.getLayoutParams();
                    RelativeLayout.LayoutParams sub_new = (RelativeLayout.LayoutParams) subT.getLayoutParams();

                    if (right < 0) {
                        w = String.valueOf(Integer.parseInt(w) + Math.abs(right));

                        layout.leftMargin = Math.abs(right) / 2;

                        img_new.leftMargin += Math.abs(right) / 2;
                        cap_new.leftMargin += Math.abs(right) / 2;
                        sub_new.leftMargin += Math.abs(right) / 2;

                    }

                    if (Integer.parseInt(cBtnTop) < 0) {
                        h = String.valueOf(Integer.parseInt(h) + Math.abs(top));
                        layout.topMargin = Math.abs(top);

                        img_new.topMargin += Math.abs(top);
                        cap_new.topMargin += Math.abs(top);
                        sub_new.topMargin += Math.abs(top);
                    }
                    if (bottom < 0) {
                        h = String.valueOf(Integer.parseInt(h) + Math.abs(bottom));
                        layout.bottomMargin = Math.abs(bottom);
                    }

                    if (capT != null) {
                        capT.setLayoutParams(cap_new);
                    }
                    if (subT != null) {
                        subT.setLayoutParams(sub_new);
                    }
                    if (bitmap != null && image != null) {
                        image.setLayoutParams(img_new);
                    }
                }

                // The hidden view carries the banner size and the overhang margins.
                hidden.setLayoutParams(layout);

                FrameLayout.LayoutParams br = null;
                br = new FrameLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                Animation animation = null;

                if (function_name.equals("nstl")) {
                    br.gravity = Gravity.LEFT | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                } else if (function_name.equals("nstc")) {
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nstr")) {
                    br.gravity = Gravity.RIGHT | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nsts")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nsbl")) {
                    br.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nsbc")) {
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nsbr")) {
                    br.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nsbs")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                }

                if (animation != null) {
                    imageLayoutView.startAnimation(animation);
                }

                if (function_name.equals("nsbc") || function_name.equals("nstc")) {
                    if (function_name.equals("nsbc")) {
                        br.setMargins(0, 0, 0, density(mbottom, activity));
                    } else if (function_name.equals("nstc")) {
                        br.setMargins(0, density(mtop, activity), 0, 0);
                    }
                } else {
                    br.setMargins(density(mleft, activity), density(mtop, activity), density(mright, activity), density(mbottom, activity));
                }

                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);

                activity.addContentView(imageLayoutView, br);
            } else if (function_name.equals("nhbl") ||
                    function_name.equals("nhbr") ||
                    function_name.equals("nhbc") ||
                    function_name.equals("nhbs") ||
                    function_name.equals("nhtl") ||
                    function_name.equals("nhtr") ||
                    function_name.equals("nhtc") ||
                    function_name.equals("nhts")) {

                if (closeBtn != null) {
                    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, density(20, activity));
                }

                if (imageLayoutView != null && imageLayoutView.getParent() != null) {
                    ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                }

                // HTML content goes in the web layer, density(216) wide. The fitted h is already in
                // pixels.
                String html = createHTMLContent(object);

                w = String.valueOf(density(216, activity));

                if (web != null && web.getSettings() != null) {
                    web.getSettings()
                            .setDomStorageEnabled(true);
                    web.getSettings()
                            .setJavaScriptEnabled(true);
                    web.getSettings()
                            .setBuiltInZoomControls(true);
                    web.getSettings()
                            .setUseWideViewPort(true);
                    web.getSettings()
                            .setAllowUniversalAccessFromFileURLs(false);
                    web.getSettings()
                            .setAllowFileAccessFromFileURLs(false);
                }

                if (web != null) {

                    web.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                            if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hr.getExtra()));
                                // This kind never shows the dialog, so it is dismissed only if it
                                // is showing.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                closecounter++;
                                activity.finish();
                                activity.startActivity(myIntent);
                            }

                            return false;
                        }
                    });
                    web.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                }
                if (closeBtn != null) {
                    if (cBtn.equals("1")) {
                        closeBtn.setVisibility(View.VISIBLE);
                    } else {
                        closeBtn.setVisibility(View.INVISIBLE);
                        if (closeBtn.getParent() != null && closeBtn.getParent() instanceof ViewGroup) {
                            ((ViewGroup) closeBtn.getParent()).removeView(closeBtn);
                        }
                    }
                }
                FrameLayout.LayoutParams br = null;
                br = new FrameLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                Animation animation = null;

                if (function_name.equals("nhtl")) {
                    br.gravity = Gravity.LEFT | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nhtc")) {
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nhtr")) {
                    br.gravity = Gravity.RIGHT | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nhts")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nhbl")) {
                    br.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nhbc")) {
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nhbr")) {
                    br.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nhbs")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                }

                if (animation != null) {
                    // The web layer, not the banner layout, is the view animated and attached
                    // here.
                    webview.startAnimation(animation);
                }

                if (function_name.equals("nhbc") || function_name.equals("nhtc")) {
                    if (function_name.equals("nhbc")) {
                        br.setMargins(0, 0, 0, density(mbottom, activity));
                    } else if (function_name.equals("nhtc")) {
                        br.setMargins(0, density(mtop, activity), 0, 0);
                    }
                } else {
                    br.setMargins(density(mleft, activity), density(mtop, activity), density(mright, activity), density(mbottom, activity));
                }

                activity.addContentView(webview, br);

            }

            final String finalBc = bc;

            // For image kinds, a touch anywhere closes the banner and records a click. The handler
            // runs for every touch event. On the first event with closecounter at 0, the close
            // raises it to 1 and the click step raises it to 2. Later events, and later banners,
            // then record no click, since nothing here lowers the counter.
            if (function_name.equals("img") ||
                    bc.equals("ntimg") ||
                    bc.equals("nts")) {
                imageLayoutView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (imageLayoutView.isShown()) {
                            dialog.dismiss();
                            if (finalBc.equals("ntimg")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            } else if (finalBc.equals("nts")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            }
                            closecounter++;
                        }
                        if (closecounter < 2) {
                            closecounter++;
                            setClickCookie(activity, object, editor, imageLayoutView);
                        }

                        // Consuming every event means the child views never receive touches.
                        return true;
                    }

                });
            } else {
                // For other kinds, a touch closes the dialog only when ccc is "1". Returning false
                // passes the touch on to the child views.
                final String finalCcc = ccc;
                if (imageLayoutView != null) {
                    imageLayoutView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (finalCcc.equals("1") && imageLayoutView.isShown()) {
                                dialog.dismiss();
                                closecounter++;
                            }
                            return false;
                        }
                    });
                }
            }

            if (okBtn != null) {
                // OK closes and records a click on every press, even if the banner is already
                // hidden.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (imageLayoutView.isShown()) {
                            dialog.dismiss();
                            closecounter++;
                        }
                        setClickCookie(activity, object, editor, imageLayoutView);
                    }
                });
            }

            if (xBtn != null) {
                // Cancel only closes. No click is recorded.
                xBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageLayoutView.isShown()) {
                            dialog.dismiss();
                            closecounter++;
                        }
                    }
                });
            }

            if (closeBtn != null) {
                closeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Dialog kinds close with dismiss. The attached notification styles must
                        // also be detached from their parent.
                        if (imageLayoutView.isShown()) {

                            dialog.dismiss();
                            if (finalBc.equals("nt")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            } else if (finalBc.equals("ntimg")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            } else if (finalBc.equals("nts")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            } else if (finalBc.equals("nth")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            }
                            closecounter++;
                        } else {
                            // A banner that is no longer shown is still detached once any close
                            // has been counted.
                            if (closecounter >= 1 && imageLayoutView != null && imageLayoutView.getParent() != null) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                                dialog.dismiss();
                            }
                        }
                        // The web layer is detached too when it is showing.
                        if (webview != null && webview.isShown()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (webview != null && webview.isShown()) {
                                ((ViewGroup) webview.getParent()).removeView(webview);
                            }
                            closecounter++;
                        }
                    }
                });
            }
            // If the activity was already finishing when the banner was built, the banner is torn
            // down at once instead of waiting for a click.
            if (activity.isFinishing()) {
                if (imageLayoutView.isShown()) {
                    dialog.dismiss();
                    if (finalBc.equals("nt")) {
                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                    } else if (finalBc.equals("ntimg")) {
                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                    } else if (finalBc.equals("nts")) {
                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                    }
                    closecounter++;
                }

                if (webview != null && webview.isShown()) {
                    ((ViewGroup) webview.getParent()).removeView(webview);
                }
            }

        } catch (Exception ex) {
            // Every failure ends here without logging. getMessage() has no effect.
            ex.getMessage();
        }
    }

    protected static String createLink(Map<String, String> hash, String link) {
        try {
            for (Map.Entry<String, String> entry : hash.entrySet()) {
                // Keys starting with "_" are internal and are left out, except _spid and _spiid.
                // An empty map returns link unchanged.
                if (!entry.getKey().startsWith("_")) {
                    if (link.equals("")) {
                        link += encodeForUrl(entry.getKey(), entry.getValue());
                    } else {
                        link += encodeForUrl(entry.getKey(), entry.getValue());
                    }
                } else if (entry.getKey().equals("_spid") || entry.getKey().equals("_spiid")) {
                    if (link.equals("")) {
                        link += encodeForUrl(entry.getKey(), entry.getValue());
                    } else {
                        link += encodeForUrl(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return link;
    }//End of createLink

    protected static String createLinkForUserDefaults(SharedPreferences preferences) {
        String base = "";
        try {
            SharedPreferences.Editor editor = preferences.edit();
            Map<String, ?> map = preferences.getAll();
            //Default values for utm parameters
            String utm_source = preferences.getString("_utm_source", "utm_source");
            String utm_medium = preferences.getString("_utm_medium", "utm_medium");
            String utm_campaign = preferences.getString("_utm_campaign", "utm_campaign");
            String utm_term = preferences.getString("_utm_term", "utm_term");
            String utm_content = preferences.getString("_utm_content", "utm_content");
            String[] arr;
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (entry.getKey().equals("uids") ||
                        entry.getKey().equals("wis_vstp") ||
                        entry.getKey().equals("cuid2") ||
                        entry.getKey().equals("wisparam") ||
                        entry.getKey().equals(utm_source) ||
                        entry.getKey().equals(utm_medium) ||
                        entry.getKey().equals(utm_campaign) ||
                        entry.getKey().equals(utm_term) ||
                        entry.getKey().equals(utm_content) ||
                        entry.getKey().equals("wisunregpush")) {
                    base += encodeForUrl(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("wis_referral")) {
                    // The referral value is appended as it is, without encoding. It is expected to
                    // be a ready query fragment.
                    base += "&" + String.valueOf(entry.getValue());

                } else if (entry.getKey().contains("wis_") && !entry.getKey().contains("wis_token") && !entry.getKey().contains("wis_vstp")) {//varolan cookieler icin kontrol
                    // Stored cookie values have the form "value expiry", with expiry in epoch
                    // seconds. Values without a space are neither sent nor removed.
                    if (entry.getValue().toString().contains(" ")) {
                        arr = entry.getValue().toString().split(" ");
                        long temp = 0;
                        try {
                            temp = Long.parseLong(arr[1]);//cookie henuz suresi dolmadiysa
                        } catch (Exception q) {
                            q.getMessage();
                        }
                        // An unparsable expiry leaves temp at 0, so that entry is treated as
                        // expired and removed.
                        if (temp < current_time) {//cookie artik gecersizse
                            editor.remove(entry.getKey());
                            editor.commit();
                        } else
                            base += encodeForUrl(entry.getKey(), arr[0]);//Sadece degeri al
                    }
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return base;
    }

    protected static void cookies(final Activity activity, String function_name, JSONObject object, Bitmap bitmap) {
        try {
            current_time = (new Date().getTime())/1000;
            //cookie parametreleri burada
            String zbid = "0";
            String zid = "0";
            String cend = "0";
            String stc = "0";
            String cws = "0";
            String ccend = "0";
            String ickie = "1";
            String icend = "60";
            String sckie = "0";
            String rckie = "";
            String clcend = "1440";
            String clickid = "1";
            String iwiscmmtyp = "0";
            String iwiscmmdelay = "0";
            String iwiscmmid = "0";
            String vwiscmmtyp = "0";
            String vwiscmmdelay = "0";
            String vwiscmmid = "0";
            String rcend = "";
            String clsde = "";
            String di = "";
            String at = "";
            String slc = "";
            String bvw = "";
            String spid = "";
            String bc = "";

            JSONObject run = null;
            run = tryCatchJson(object, "run");
            String run_function = "";
            String run_parameter = "";
            String run_class = "";

            WisUtil wisUtilObj = new WisUtil(activity);//Creating WisUtil object
            // The "I" run functions and the run_function below execute before any cookie parameter
            // is read. run_parameter is put into object first so the invoked method receives it.
            wisUtilObj.run_functions("I", object);
            if (run != null) {
                run_function = tryCatch(run_function, "run_function", "", run);
                run_parameter = tryCatch(run_parameter, "run_parameter", "", run);
                run_class = tryCatch(run_class, "run_class", "", run);
                // The activity's class is used only when a run block exists but names no class.
                if (run_class.equals(""))
                    run_class = activity.getLocalClassName();
            }
            try {
                if (!run_parameter.equals("")) {
                    object.put("run_paramater", run_parameter);
                }
            } catch (JSONException ex) {
                ex.getMessage();
            }
            //Yonlendirme altsa
            if (checkAllowedFunction(run_class, run_function)) {
                invokeMethodwithJSON(activity, run_function, object, run_class);
            }

            clsde = tryCatch(clsde, "clsde", "0", object);
            sckie = tryCatch(sckie, "sckie", "0", object);
            ickie = tryCatch(ickie, "ickie", "1", object);
            ccend = tryCatch(ccend, "ccend", "0", object);
            rcend = tryCatch(rcend, "rcend", "0", object);
            icend = tryCatch(icend, "icend", _csttoi, object);
            clcend = tryCatch(clcend, "clcend", _cstto, object);
            clickid = tryCatch(clickid, "clickid", "1", object);
            zbid = tryCatch(zbid, "zbid", "0", object);
            cend = tryCatch(cend, "cend", _cstto, object);
            zid = tryCatch(zid, "zid", "0", object);
            stc = tryCatch(stc, "stc", "0", object);
            cws = tryCatch(cws, "cws", "0", object);
            rckie = tryCatch(rckie, "rckie", "0", object);
            iwiscmmtyp = tryCatch(iwiscmmtyp, "iwiscmmtyp", "0", object);
            iwiscmmdelay = tryCatch(iwiscmmdelay, "iwiscmmdelay", "0", object);
            iwiscmmid = tryCatch(iwiscmmid, "iwiscmmid", "0", object);
            vwiscmmtyp = tryCatch(vwiscmmtyp, "vwiscmmtyp", "0", object);
            vwiscmmdelay = tryCatch(vwiscmmdelay, "vwiscmmdelay", "0", object);
            vwiscmmid = tryCatch(vwiscmmid, "vwiscmmid", "0", object);
            di = tryCatch(di, "di", "", object);
            at = tryCatch(at, "at", "", object);
            slc = tryCatch(slc, "slc", "", object);
            bvw = tryCatch(bvw, "bvw", "0", object);
            spid = tryCatch(spid, "spid", "0", object);
            bc = tryCatch(bc, "bc", "", object);


            //Impression cookie islemleri
            String base_cws = "";

            // Server a request gonderme kismi (Kayit islemi)
            Map<String, String> cws_map = new HashMap<>();
            cws_map.put("di", di);
            cws_map.put("at", at);
            cws_map.put("zbid", zbid);
            cws_map.put("r", current_time.toString());
            // Any bvw value other than zero, numeric or not, marks the request as coming from a
            // bulk view.
            if ((isNumeric(bvw) && Integer.parseInt(bvw) != 0) || (!isNumeric(bvw) && !bvw.equals("0"))) {
                cws_map.put("wiscfrom", "bulkview");
            }
            if (isNumeric(spid) && Integer.parseInt(spid) > 0) {
                cws_map.put("spid", spid);
            }

            // cws "1" sends action "w" and prefers the view values over the impression ones. cws
            // "0" sends action "v". Any other cws sends no track request.
            if (cws.equals("1")) { //Eger impression suresi geciliyorsa ve view cookiesi calisitiriliyorsa
                cws_map.put("a", "w");
                if (isNumeric(vwiscmmtyp) && Integer.parseInt(vwiscmmtyp) > 0) {
                    cws_map.put("wiscmmtyp", vwiscmmtyp);
                } else if (isNumeric(iwiscmmtyp) && Integer.parseInt(iwiscmmtyp) > 0) {
                    cws_map.put("wiscmmtyp", iwiscmmtyp);
                }
                if (isNumeric(vwiscmmid) && Integer.parseInt(vwiscmmid) > 0) {
                    cws_map.put("wiscmmid", vwiscmmid);
                } else if (isNumeric(iwiscmmid) && Integer.parseInt(iwiscmmid) > 0) {
                    cws_map.put("wiscmmid", iwiscmmid);
                }
                if ((isNumeric(vwiscmmtyp) && Integer.parseInt(vwiscmmtyp) > 0) || (isNumeric(vwiscmmid) && Integer.parseInt(vwiscmmid) > 0)) {
                    cws_map.put("wiscmmdelay", vwiscmmdelay);
                } else if (!(cws_map.get("wiscmmtyp") == null && cws_map.get("wiscmmid") == null)) {
                    cws_map.put("wiscmmdelay", iwiscmmdelay);
                }
                base_cws = createRequest("track", cws_map, activity);
                // An "aich" call sends the request and runs the run functions only when the slot
                // slc holds an inline banner.
                if (!function_name.equals("aich") || hasInlineBanner(activity, slc)) { //Eger inline baner var ise veya banner ilaveli request degilse
                    if (!base_cws.equals("")) {
                        sendRequest(base_cws);
                    }
                    // Run I kisminin calistirilmasi yeri
                    if (checkAllowedFunction(activity.getLocalClassName(), _runi)) {
                        invokeMethodwithJSON(activity, _runi, object, activity.getLocalClassName());
                    }
                    // View Run fonksiyonun calistirilmasi yeri
                    if (checkAllowedFunction(activity.getLocalClassName(), _runv)) {
                        invokeMethodwithJSON(activity, _runv, object, activity.getLocalClassName());
                    }

                }
            } else if (cws.equals("0")) { //Eger impression suresi gecilmiyorsa ancak view calistiriliyorsa
                cws_map.put("a", "v");
                cws_map.put("wiscmmdelay", vwiscmmdelay);
                if (isNumeric(vwiscmmtyp) && Integer.parseInt(vwiscmmtyp) > 0) {
                    cws_map.put("wiscmmtyp", vwiscmmtyp);
                }
                if (isNumeric(vwiscmmid) && Integer.parseInt(vwiscmmid) > 0) {
                    cws_map.put("wiscmmid", vwiscmmid);
                }
                base_cws = createRequest("track", cws_map, activity);
                if (!function_name.equals("aich") || hasInlineBanner(activity, slc)) { //Eger inline baner var ise veya banner ilaveli request degilse
                    if (!base_cws.equals("")) {
                        sendRequest(base_cws);
                    }
                    // View Run fonksiyonun calistirilmasi yeri
                    if (checkAllowedFunction(activity.getLocalClassName(), _runv)) {
                        invokeMethodwithJSON(activity, _runv, object, activity.getLocalClassName());
                    }
                }
            }

            long time = 0;
            //View cookieleri icin gereken islemler
            if (ccend != null && !ccend.equals("0")) { //Eger click cookie suresi varsa
                if (isNumeric(ccend))
                    time = current_time + Long.parseLong(ccend) * second;
            } else { //Normal click cookie suresi
                if (isNumeric(cend) && isNumeric(_cstto)) {
                    // With cend "0" and _cstto "1440", the click cookie expires current_time +
                    // 86400, which is one day.
                    time = current_time + Long.parseLong(cend) * second + Long.parseLong(_cstto) * second;
                }
            }

            //Click cookie islemleri burada gerekli cookie null degilse
            if (stc.equals("1") || sckie.equals("1") || sckie.equals("true")) {
                // sckie counts as set for "1" or "true". stc "1" sets the cookie regardless.
                setCookie("wis_s_", zid, zbid, time, editor);
            }
            if (rckie.equals("1")) { //Yonlendirme url cookiesi
                if (rcend != null && !rcend.equals("0") && isNumeric(rcend)) {
                    long time_r = current_time + Long.parseLong(rcend) * second;
                    setCookie("wis_r_", zbid, "1", time_r, editor);
                } else {
                    // Without its own numeric rcend, the redirect cookie shares the click cookie
                    // expiry.
                    setCookie("wis_r_", zbid, "1", time, editor);
                }
            }

            //Impression cookie ile ilgili islemler
            long time_i = 0;
            if (icend != null && !icend.equals("0")) { //Impression suresi varsa
                if (isNumeric(icend))
                    time_i = current_time + Long.parseLong(icend) * second;
            } else { //Normal impression suresi
                if (isNumeric(_csttoi))
                    time_i = current_time + Long.parseLong(_csttoi) * second;
            }

            //wis_offer_ icin timeout belirlenmesi
            long time_z = 0;
            if (isNumeric(cend)) {
                if (isNumeric(icend) && isNumeric(clcend)) {
                    // The offer cookie must outlive both the impression and the click windows. For
                    // example, with icend 60, clcend 1440 and cend 10, the expiry is current_time
                    // + 86400 + 600.
                    int max = Math.max(Integer.parseInt(icend), Integer.parseInt(clcend));
                    time_z = current_time + max * second + Long.parseLong(cend) * second;
                } else {
                    // If icend or clcend is not numeric, 1440 minutes stands in for their maximum.
                    time_z = current_time + 1440 * second + Long.parseLong(cend) * second;
                }
            } else if (isNumeric(icend) && isNumeric(clcend)) {
                int max = Math.max(Integer.parseInt(icend), Integer.parseInt(clcend));
                time_z = current_time + max * second;
            } else {
                time_z = current_time + 1440 * second;
            }

            // Every ickie value except "false" and "0" sets the impression cookie.
            if (!ickie.equals("false") && !ickie.equals("0")) { //Eger ickie cookie false veya sifir degilse
                setCookie("wis_i_", zid, zbid, time_i, editor);
                if (!hasUniqueCookie(zbid, clickid, "I", wis_cookie) && !hasUniqueCookie(zbid, clickid, "V", wis_cookie)) {
                    addUniqueCookie(zbid, clickid, time_z, "I,V", wis_cookie);
                }
            }

            // wis_impression_zbid icin dispatch event
            createCustomEvent("wis_impression_" + zbid);

            //Banner gosterme kismi
            createBanner(activity, function_name, object, bitmap);

            if (isNumeric(clsde))//Eger sure number varsa *1000 ne cevirmek gerekir
                clsde = String.valueOf(Long.parseLong(clsde) * 1000);

            //Dismiss banner
            if (!clsde.equals("0") && isNumeric(clsde)) {
                // Each call replaces the reference to the previous timer without cancelling it.
                timer_close = new Timer();
                // Final bc attribute avoiding error by compiler
                final String finalBc = bc;
                // The task fires on the Timer thread, so the view work is posted to the UI thread.
                timer_close.schedule(new TimerTask() {
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The dismissal only happens if the banner is still on screen.
                                // closecounter counts only these timed dismissals.
                                if (imageLayoutView != null && imageLayoutView.isShown()) {
                                    dialog.dismiss();
                                    if (finalBc.equals("nt") && imageLayoutView != null) { //If this is native ad and dialog has been closed
                                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                                    }
                                    closecounter++;
                                }
                            }
                        });
                    }
                }, Long.parseLong(clsde));
            }
        } catch (Exception ex) {
            // Any exception ends the remaining steps silently. Later cookies and the banner are
            // then skipped.
            ex.getMessage();
        }
    }

    protected static Integer density(Integer x, Activity activity) {
        try {
            float coeff = calculateDensityCoefficent(activity);
            // The result is truncated toward zero. For example, a coefficient of 1.5 and an x of 7
            // give 10. If the coefficient can't be computed, x is returned unscaled.
            x = (int) (coeff * x);
        } catch (Exception ex) {
            ex.getMessage();
        }
        return x;
    }

    public boolean addItem(String productId, String quantity, String price, String category, String title) {
        boolean res = true;
        try {
            // The decimal character is replaced literally, not as a regular expression
            quantity = quantity.replaceAll("[^0-9\\\\" + _adetaildecimalchar + "]", "").replace(_adetaildecimalchar, ".");
            price = price.replaceAll("[^0-9\\\\" + _adetaildecimalchar + "]", "").replace(_adetaildecimalchar, ".");
            // A price or quantity left empty or non-numeric becomes "0".
            if (price.equals("") || !isNumeric(price.replaceFirst("\\.", ""))) {
                price = "0";
            }
            if (quantity.equals("") || !isNumeric(quantity.replaceFirst("\\.", ""))) {
                quantity = "0";
            }
            String aitem_string = "{" + "\"id\":" + JSONObject.quote(productId) + "," + "\"prc\":" + "\"" + price + "\""
                    + "," + "\"qnt\":" + "\"" + quantity + "\"" + "," + "\"cat\":" + JSONObject.quote(category) + "," +
                    "\"ttl\":" + JSONObject.quote(title) + "}";
            // Items with an empty id or a quantity of "0" are dropped, but the method still
            // returns true. Items go into a static list shared by all instances.
            if (!productId.equals("") && !quantity.equals("") && !quantity.equals("0")) {
                adetail.add(aitem_string);
            }
        } catch (Exception ex) {
            ex.getMessage();
            res = false;
        }
        return res;
    }

    protected static String _getaitemtext() {
        String res = "";
        try {
            if (adetailBackup.size() > 0) {
                for (String ai : adetailBackup) {
                    // Output stops at the first entry that would push the length past
                    // _adetailmaxbyte. Later entries are dropped, even short ones. For example,
                    // 12900 characters so far plus a 200-character item gives 13100, so the text
                    // is returned as it stands. An empty list yields "".
                    if ((res.length() + ai.length()) > _adetailmaxbyte) {
                        return res;
                    }
                    res += "&adetail[]=" + URLEncoder.encode(ai, "UTF-8");
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return res;
    }

    /**
     * Records one hit for the given Activity and updates the visit counters in the "wis_defaults"
     * preferences. Null parameters become an empty map. Any exception is swallowed, and settings
     * already committed before it remain stored. Always returns this.
     */
    public Mivetra execute(Context context,Map parameters)
    {
        try
        {
            // Backup and clear _adetail array.
            adetailBackup.clear();
            adetailBackup.addAll(adetail);
            adetail.clear();
            _groupname = "";
            // Per-call flags are reset first, so wis_success stays false whenever this call
            // returns early or throws.
            eventflg = false;
            wis_success = false;
            closecounter = 0;
            eventname = "";
            if(context != null)
            {
                if(parameters == null)
                {
                    parameters = new HashMap();
                }
                // Refreshed on every call, since the static initializer value only records when
                // the class was loaded. The value is in seconds.
                current_time = (new Date().getTime())/1000;
                // Nothing is tracked unless the context is an Activity.
                if(context instanceof Activity)
                {
                    activity = (Activity)context;
                    // The same map reference, handed to the token callbacks.
                    Map finalParameters = parameters;
                    // The queue is built once from the first Activity and reused by later calls.
                    if(queue == null)
                    {
                        queue = Volley.newRequestQueue(context);
                    }
                    parametermap = parameters;
                    wis_cookie = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
                    wis_messages = context.getSharedPreferences("wis_messages", Context.MODE_PRIVATE);

                    clearCustomActions();

                    if(isEnabledAppInbox(activity)) {
                        WisInbox.checkMessages(activity);
                    }

                    editor = wis_cookie.edit();
                    String contextname = "";

                    // A non-numeric site id keeps only the text after the first "-". For example,
                    // "ab-12" becomes "12".
                    if(!isNumeric(s)) {
                        if(s.contains("-"))
                        {
                            int siteindex = s.indexOf("-");
                            s = s.substring(siteindex + 1);
                        }
                    }

                    // The site id and callback URL are persisted before the trailing slash is
                    // added below, so the stored _cburl may lack it.
                    editor.putString("_s", s);

                    editor.putString("_cburl", _cburl);
                    editor.commit();

                    if(!_cburl.endsWith("/"))
                    {
                        _cburl = _cburl + "/";
                    }

                    String ls  = "";
                    String ps = "";
                    String p = "";
                    String a = "";

                    if(parameters.get("_enable_orientation") != null)
                    {
                        allowedOrientation = (String)parameters.get("_enable_orientation");
                    }

                    if(parameters.get("s_top") != null)
                    {
                        s_top = (String)parameters.get("s_top");
                    }

                    if(parameters.get("s_btm") != null)
                    {
                        s_btm = (String)parameters.get("s_btm");
                    }

                    if(parameters.get("s_end") != null)
                    {
                        s_end = (String)parameters.get("s_end");
                    }

                    if(parameters.get("shkthr") != null)
                    {
                        shkthr = (String)parameters.get("shkthr");
                    }

                    if(parameters.get("_secureonly") != null)
                    {
                        editor.putString("_secureonly", parameters.get("_secureonly").toString());
                        editor.commit();
                        secureflag = (String)parameters.get("_secureonly");
                    }

                    if(parameters.get("_runc") != null)
                    {
                        _runc = (String)parameters.get("_runc");
                    }

                    if(parameters.get("_runv") != null)
                    {
                        _runv = (String)parameters.get("_runv");
                    }

                    if(parameters.get("_runa") != null)
                    {
                        _runa = (String)parameters.get("_runa");
                    }

                    if(parameters.get("_runi") != null)
                    {
                        _runi = (String)parameters.get("_runi");
                    }

                    if(parameters.get("_adetaildecimalchar") != null)
                    {
                        _adetaildecimalchar = (String)parameters.get("_adetaildecimalchar");
                    }

                    // Only a parameter value of "1" is taken. Any other value falls through to the
                    // stored setting, so once "1" is stored it stays in force.
                    if(parameters.get("_enable_push") != null && parameters.get("_enable_push").toString().equals("1"))
                    {
                        editor.putString("_enable_push", "1");
                        editor.commit();
                    }
                    else if(wis_cookie.getString("_enable_push",null) != null)
                    {
                        editor.putString("_enable_push", wis_cookie.getString("_enable_push",null));
                        editor.commit();
                    }else{
                        editor.putString("_enable_push", "0");
                        editor.commit();
                    }

                    // This mirrors the push rule: only "0" is taken from the parameters, otherwise
                    // the stored value stays, and the default is "1".
                    if(parameters.get("_status_bar") != null && parameters.get("_status_bar").toString().equals("0"))
                    {
                        editor.putString("_status_bar", "0");
                        editor.commit();
                    }
                    else if(wis_cookie.getString("_status_bar",null) != null)
                    {
                        editor.putString("_status_bar", wis_cookie.getString("_status_bar",null));
                        editor.commit();
                    }else{
                        editor.putString("_status_bar", "1");
                        editor.commit();
                    }

                    if(parameters.get("_enable_hash") != null)
                    {
                        editor.putString("_enable_hash", parameters.get("_enable_hash").toString());
                        editor.commit();
                    }
                    else if(wis_cookie.getString("_enable_hash",null) != null)
                    {
                        editor.putString("_enable_hash", wis_cookie.getString("_enable_hash",null));
                        editor.commit();
                    }else{
                        editor.putString("_enable_hash", "0");
                        editor.commit();
                    }

                    // Unlike the push, status-bar and hash settings, these keys are rewritten on
                    // every call. An absent parameter resets them to the default instead of
                    // keeping the earlier value.
                    if(parameters.get("_default_cdn_domain") != null)
                    {
                        editor.putString("_default_cdn_domain", parameters.get("_default_cdn_domain").toString());
                        editor.commit();
                    }else{
                        editor.putString("_default_cdn_domain", "//cdn.example");
                        editor.commit();
                    }

                    if(parameters.get("_utm_source") != null)
                    {
                        editor.putString("_utm_source", parameters.get("_utm_source").toString());
                        editor.commit();
                    }else{
                        editor.putString("_utm_source", "utm_source");
                        editor.commit();
                    }

                    if(parameters.get("_utm_medium") != null)
                    {
                        editor.putString("_utm_medium", parameters.get("_utm_medium").toString());
                        editor.commit();
                    }else{
                        editor.putString("_utm_medium", "utm_medium");
                        editor.commit();
                    }

                    if(parameters.get("_utm_content") != null)
                    {
                        editor.putString("_utm_content", parameters.get("_utm_content").toString());
                        editor.commit();
                    }else{
                        editor.putString("_utm_content", "utm_content");
                        editor.commit();
                    }

                    if(parameters.get("_utm_term") != null)
                    {
                        editor.putString("_utm_term", parameters.get("_utm_term").toString());
                        editor.commit();
                    }else{
                        editor.putString("_utm_term", "utm_term");
                        editor.commit();
                    }

                    if(parameters.get("_utm_campaign") != null)
                    {
                        editor.putString("_utm_campaign", parameters.get("_utm_campaign").toString());
                        editor.commit();
                    }else{
                        editor.putString("_utm_campaign", "utm_campaign");
                        editor.commit();
                    }

                    if(parameters.get("ls") != null)
                    {
                        ls = parameters.get("ls").toString();
                    }
                    else
                    {
                        ls = "|";
                    }

                    if(parameters.get("ps") != null)
                    {
                        ps = parameters.get("ps").toString();
                    }
                    else
                    {
                        ps = "/";
                    }

                    if(parameters.get("p") != null && parameters.get("p") != "")
                    {
                        p = parameters.get("p").toString();
                    }
                    else
                    {
                        p = contextname;
                    }

                    if(parameters.get("a") != null)
                    {
                        a = parameters.get("a").toString();
                    }
                    else
                    {
                        a = "a";
                    }

                    // _vto is in minutes and is multiplied by 60 below. A missing or non-numeric
                    // value falls back to 30 minutes.
                    if(parameters.get("_vto") != null && isNumeric(parameters.get("_vto").toString()))
                    {
                        _vto = parameters.get("_vto").toString();
                    }
                    else
                    {
                        _vto = "30";
                    }

                    // _req_to is the request timeout in milliseconds, used for the retry policy.
                    // The default is 6000.
                    if(parameters.get("_req_to") != null && isNumeric(parameters.get("_req_to").toString()))
                    {
                        _req_to = parameters.get("_req_to").toString();
                    }
                    else
                    {
                        _req_to = "6000";
                    }

                    if(parameters.get("_runar") != null)
                    {
                        _runar = parameters.get("_runar").toString();
                    }

                    // These writes go into the caller's map when one was passed, and that same map
                    // is later handed to the push request and the token lookups.
                    parameters.put("s" , s);

                    parameters.put("sscookie" , sscookie);

                    request_timeout = Integer.parseInt(_req_to);

                    if(parameters.get("_cstto") != null)
                    {
                        _cstto = (String)parameters.get("_cstto");
                    }

                    if(parameters.get("_csttoi") != null)
                    {
                        _csttoi = (String)parameters.get("_csttoi");
                    }

                    String uid = "";
                    String uids = "";
                    String vc = "";
                    String pvc = "";

                    Long wis_vstp = 0l;
                    Long wis_vt_long = 0l;
                    Long wis_fvt_long = 0l;
                    Long wis_vc_long = 0l;
                    Long wis_uids_long = 0l;
                    Long wis_pvc_long = 0l;

                    if(wis_cookie.getString("vt",null) != null && isNumeric(wis_cookie.getString("vt",null)))
                    {
                        wis_vt_long = Long.parseLong(wis_cookie.getString("vt",null));
                    }

                    Map<String, ?> wisshare = wis_cookie.getAll();

                    Long wis_vto = 1800l;

                    if(isNumeric(_vto))
                    {
                        wis_vto = Long.parseLong(_vto) * second;
                    }

                    Long past = wis_vt_long + (wis_vto);

                    // A visit ends when the last stored hit time plus the timeout lies in the
                    // past. For example, vt 1000 and _vto 30 give 1000 + 1800 = 2800, so a call at
                    // 2801 opens a new visit. With no stored vt the base is 0, so the first call
                    // always takes this branch.
                    if(past < current_time)
                    {
                        wis_vstp = wis_vt_long;
                        wis_vt_long = current_time;

                        Long wis_vc_long_inner = 0l;

                        try
                        {
                            // With no stored vc, parseLong(null) throws and is caught, so the
                            // count starts from 0 and the new visit is stored as vc "1".
                            wis_vc_long_inner = Long.parseLong(wis_cookie.getString("vc",null));
                        }catch (Exception ex){ex.getMessage();}

                        vc = String.valueOf(wis_vc_long_inner + 1);
                        pvc = "0";

                        editor.putString("pvc", pvc);
                        editor.putString("vc", vc);
                        editor.putString("vt", String.valueOf(wis_vt_long));
                        editor.putString("wis_vstp", String.valueOf(wis_vstp));

                        // Iterates the snapshot taken before this visit's edits, so only keys that
                        // existed before this call are checked for the visitcount_ prefix and
                        // dropped.
                        for(Map.Entry<String, ?> key : wisshare.entrySet()) {
                            if(key.getKey().toString().startsWith("visitcount_"))
                            {
                                editor.remove(key.getKey());
                                editor.commit();
                            }
                        }
                        editor.putString("visitflag", "true");
                        editor.commit();
                    }
                    else
                    {
                        // Within the timeout only the hit time moves forward. wis_vstp keeps the
                        // previous hit time.
                        wis_vstp = wis_vt_long;
                        wis_vt_long = current_time;
                        editor.putString("vt", String.valueOf(wis_vt_long));
                        editor.putString("wis_vstp", String.valueOf(wis_vstp));
                        editor.commit();
                    }

                    // First run on this device: a new UUID is made and every counter starts at 1.
                    // This overwrites the vc and pvc values the visit branch above has just
                    // written.
                    if(wis_cookie.getString("uids",null) == null )
                    {
                        uid = UUID.randomUUID().toString();
                        wis_fvt_long = current_time;
                        wis_vt_long = current_time;
                        wis_vstp = wis_vt_long;
                        wis_vc_long = 1L;
                        wis_pvc_long = 1L;
                        wis_uids_long = current_time;
                        // uids joins uid, first-visit time, this hit time and the uids time with
                        // the ls separator, e.g. "id|500|900|900" when ls is "|".
                        uids = uid + ls + wis_fvt_long + ls + wis_vt_long + ls +  wis_uids_long;
                        editor.putString("uid", String.valueOf(uid));
                        editor.putString("uids", String.valueOf(uids));
                        editor.putString("vt", String.valueOf(wis_vt_long));
                        editor.putString("fvt", String.valueOf(wis_fvt_long));
                        editor.putString("pvc", String.valueOf(wis_pvc_long));
                        editor.putString("wis_vstp", String.valueOf(wis_vstp));
                        editor.putString("vc", String.valueOf(wis_vc_long));
                        editor.putString("visitflag", "true");
                        editor.commit();
                    }
                    else if (wis_cookie.getString("uids", null) != null)
                    {
                        // For a known user, vt is read back after the commits above, so it already
                        // holds current_time. pvc is bumped by one, so after a new visit (stored
                        // pvc "0") this hit becomes page 1 of the visit.
                        uid = wis_cookie.getString("uid", null);
                        wis_uids_long = current_time;

                        if(wis_cookie.getString("vt",null) == null)
                        {
                            wis_vt_long = current_time;
                        }
                        else
                        {
                            try
                            {
                                wis_vt_long = Long.parseLong(wis_cookie.getString("vt", null));
                            }catch(Exception ex){ex.getMessage();}
                        }

                        if(wis_cookie.getString("fvt",null) == null)
                        {
                            wis_fvt_long = current_time;
                        }
                        else
                        {
                            try
                            {
                                wis_fvt_long = Long.parseLong(wis_cookie.getString("fvt", null));
                            }catch(Exception ex){ex.getMessage();}
                        }

                        if(wis_cookie.getString("pvc",null) != null)
                        {
                            try {
                                wis_pvc_long = Long.parseLong(wis_cookie.getString("pvc", null));
                            }catch(Exception ex){ex.getMessage();}

                        }

                        if(wis_cookie.getString("vc",null) != null)
                        {
                            try
                            {
                                wis_vc_long = Long.parseLong(wis_cookie.getString("vc", null));
                            }catch(Exception ex){ex.getMessage();}
                        }

                        wis_pvc_long = wis_pvc_long + 1;
                        pvc = String.valueOf(wis_pvc_long);
                        uids = uid + ls + wis_fvt_long + ls + wis_vt_long + ls +  wis_uids_long;
                        vc = String.valueOf(wis_vc_long);
                        editor.putString("pvc", pvc);
                        editor.putString("vc", vc);
                        editor.putString("uids", String.valueOf(uids));
                        editor.putString("vt", String.valueOf(wis_vt_long));
                        editor.putString("fvt", String.valueOf(wis_fvt_long));
                        editor.commit();
                    }
                    // ftu is kept only for the very first page view of the very first visit and is
                    // removed on every later hit.
                    if(wis_vc_long == 1 && wis_pvc_long == 1)
                    {
                        editor.putString("ftu", "1");
                        editor.commit();
                    }
                    else
                    {
                        editor.remove("ftu");
                        editor.commit();
                    }

                    // A missing token state counts as "false", which triggers a token lookup
                    // below.
                    if(wis_cookie.getString("_token_state",null) == null)
                    {
                        editor.putString("_token_state", "false");
                        editor.commit();
                    }

                    // This runs before _cuid is updated below, so the cuid is compared with the
                    // one from the previous call. A push registration goes out on the first page
                    // view of a visit or when the customer id changes. It needs push enabled and a
                    // stored token.
                    if(wis_pvc_long == 1 || ((parameters.get("cuid") != null && !parameters.get("cuid").equals(wis_cookie.getString("_cuid",null)))))
                    {
                        if(wis_cookie.getString("_enable_push",null) != null && wis_cookie.getString("_enable_push",null).equals("1"))
                        {
                            if(wis_cookie.getString("wis_token",null) != null)
                            {
                                String push_link = createRequest("push", parameters, context);
                                if(!push_link.equals("")) {
                                    sendRequest(push_link);
                                }
                            }
                            else{
                                // Without a token the state is reset to "false", so the token
                                // lookup below runs during this same call.
                                editor.putString("_token_state", "false");
                                editor.commit();
                            }
                        }
                    }

                    // cuid2 keeps the last customer id even after _cuid is cleared on a call
                    // without one.
                    if(parameters.get("cuid") != null)
                    {
                        editor.putString("_cuid", parameters.get("cuid").toString());
                        editor.putString("cuid2", parameters.get("cuid").toString());
                        editor.commit();
                    }
                    else
                    {
                        editor.putString("_cuid", "");
                        editor.commit();
                    }

                    // Play Services is tried first and Huawei services only as a fallback. A
                    // result of 0 means the service is available, and wissubstype records which
                    // provider supplied the token.
                    if(wis_cookie.getString("_token_state",null) != null && wis_cookie.getString("_token_state",null).equals("false"))
                    {
                        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0)
                        {
                            editor.putString("wissubstype", "4");
                            editor.commit();
                            getFirebaseToken(activity,finalParameters);
                        }else if(HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(activity) == 0){
                            editor.putString("wissubstype", "13");
                            editor.commit();
                            getHuaweiToken(activity,finalParameters);
                        }
                    }

                    p = sanitize(p);

                    // Only "a" is passed to the standard request.
                    Map<String, String> customerdata = new HashMap<>();
                    customerdata.put("a",a);
                    String request_link = createRequest("standart", customerdata, context);
                    link = request_link;
                    if(s != null && activity != null)
                    {
                        // Set as soon as the request is queued. It does not depend on the server's
                        // answer.
                        wis_success = true;

                        CustomRequest cRequest=new CustomRequest(Request.Method.GET, request_link, null, new Response.Listener<JSONArray>()
                        {
                            @Override
                            public void onResponse(JSONArray response)
                            {
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                //Failure Callback
                            }
                        }, activity);

                        // The tag lets all pending requests of this tracker be cancelled together.
                        cRequest.setTag("Mivetra");
                        // Volley retry policy: timeout in milliseconds, one retry, and backoff
                        // multiplier 1.0, so the retry uses the same timeout.
                        cRequest.setRetryPolicy(new DefaultRetryPolicy(request_timeout, 1, 1.0F));
                        queue.add(cRequest);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.getMessage();
        }
        return this;
    }


    protected static void eventCalled(Activity baseact) {

        try {
            // listeners are registered only once
            if (!eventflg) {
                // The flag is set before any registration work and is cleared only by execute.
                // A call that throws later still blocks further calls until then.
                eventflg = true;
            } else {
                return;
            }


            int shakethr, sense_top, sense_bottom, sense_end;
            shakethr = 3;
            sense_top = 10;
            sense_bottom = 0;
            sense_end = 10;

            // Digits beyond int range pass isNumeric but make parseInt throw. The outer catch then
            // ends the method with nothing registered.
            if (isNumeric(shkthr)) {
                shakethr = Integer.parseInt(shkthr);
            }

            if (isNumeric(s_top)) {
                sense_top = Integer.parseInt(s_top);
            }

            if (isNumeric(s_btm)) {
                sense_bottom = Integer.parseInt(s_btm);
            }
            if (isNumeric(s_end)) {
                sense_end = Integer.parseInt(s_end);
            }


            final int finalShakethr = shakethr;
            if (eventname.equals("SHAKE")) {
                SensorEventListener mSensorListener = new SensorEventListener() {
                    int shakecounter = 0;

                    public void onSensorChanged(SensorEvent se) {
                        // Accelerometer readings include gravity in m/s². All three axes must
                        // reach the threshold in the same reading.
                        if ((Math.abs(se.values[0]) >= finalShakethr)
                                &&(Math.abs(se.values[1]) >= finalShakethr)
                                &&(Math.abs(se.values[2]) >= finalShakethr)) {
                            shakecounter ++;
                            // Only the first qualifying reading notifies. Later ones just increase
                            // the counter.
                            if (shakecounter <= 1) {
                                if(shakeListener != null){
                                    shakeListener.onShakeEvent();
                                }
                            }

                        }
                    }
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        // ignore
                    }
                };

                SensorManager mSensorManager = (SensorManager) baseact.getSystemService(Context.SENSOR_SERVICE);
                mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

            }

            final int finalSense_top = sense_top;
            final int finalSense_bottom = sense_bottom;

            ArrayList<String> contentlist= new ArrayList<String>();

            ViewGroup parent = ((ViewGroup)baseact.getWindow().getDecorView());

            contentlist = listOfSubview(parent, "", contentlist);



            // SHAKE and PAGEVIEW need no scroll tracking. Otherwise some view's class string must
            // contain one of the scroll class names.
            if (eventname.equals("SHAKE")||eventname.equals("PAGEVIEW")||!isContainScrollView(contentlist)) {
                return;
            }

            // This can pick a different view from the one matched by name above: the first scroll
            // container found depth-first, with descendants checked before their parent.
            View scrollView = returnScrollView(parent, "", new ArrayList<String>());

            if (scrollView != null) {
                // A scroll container that is not a ViewGroup makes this cast throw, which ends the
                // method without scroll tracking.
                ViewGroup container = (ViewGroup)scrollView;
                View lastview = null;
                if (container == null || (!(container instanceof ViewGroup)) || container.getChildCount() <= 0) {
                    lastview = container;

                }else {
                    lastview = container.getChildAt(container.getChildCount() - 1);
                }
                final View finalLastview = lastview;

                ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    int pageendcounter = 0;
                    int scrollcounter = 0;
                    int pagedownupcounter = 0;
                    int pagehalfcounter = 0;
                    int pagestartcounter = 0;

                    Boolean reachedEnd = false;
                    Boolean backAtTop = false;
                    Boolean scrollstartflag = false;

                    @Override
                    public void onScrollChanged() {
                        if (scrollView.getScrollY() >= finalSense_top ) {
                            scrollstartflag = true;
                        }
                        int scrollViewHeight = scrollView.getHeight();

                        int mContentViewHeight = finalLastview.getBottom();
                        // Content height is the last child's bottom edge. Example: bottom 2400 and
                        // view height 1600 give 800, so halfway fires at scrollY 400 and page end
                        // at 800 minus sense_bottom. Content shorter than the view gives a
                        // negative value, so both fire on the first callback.
                        int maxScrollableSize = mContentViewHeight - scrollViewHeight;

                        if (scrollView.getScrollY() >= (maxScrollableSize - finalSense_bottom)) {
                            reachedEnd = true;
                        }

                        if (reachedEnd  && scrollView.getScrollY() <= finalSense_top) {
                            backAtTop = true;
                        }

                        // Start fires once, on the first return above sense_top after having
                        // scrolled past it. Example, sense_top 10: scroll to 50, then back to 5.
                        if (scrollstartflag && scrollView.getScrollY() < finalSense_top && pagestartcounter < 1) {
                            pagestartcounter ++;
                            if(pageStartListener != null){
                                pageStartListener.onPageStart();
                            }
                        }

                        // Unlike page start, halfway and scroll start, this counter and the
                        // page-end counter advance only when their listener is set. A listener
                        // assigned later can therefore still receive its single call.
                        if (reachedEnd && backAtTop && pagedownupcounter < 1 && pageDownUpListener != null) {
                            pagedownupcounter ++;
                            pageDownUpListener.onPageDownUpEvent();
                        }

                        if (scrollView.getScrollY() >= (maxScrollableSize / 2) && pagehalfcounter < 1) {

                            pagehalfcounter ++;
                            if(pageHalfwayDownListener != null){
                                pageHalfwayDownListener.onPageHalfwayDown();
                            }
                        }

                        // Fires on the first scroll callback at any position. It uses up its one
                        // call even when no listener is set.
                        if (scrollcounter < 1) {
                            scrollcounter ++;
                            if(scrollStartListener != null){
                                scrollStartListener.onScrollStartEvent();
                            }
                        }



                        if (scrollView.getScrollY() >= (maxScrollableSize - finalSense_bottom) && pageendcounter < 1
                                && pageEndListener != null) {
                            pageendcounter ++;
                            pageEndListener.onPageendEvent();
                        }

                    }

                };

                if (scrollView != null) {
                    // Scroll tracking starts only after the first touch on the scroll view, and
                    // each touch adds the same listener object once in place of the last.
                    // Returning false leaves the touch for the scroll view itself to handle. This
                    // replaces any touch listener already set on that view.
                    scrollView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            ViewTreeObserver observer = scrollView.getViewTreeObserver();
                            observer.removeOnScrollChangedListener(onScrollChangedListener);
                            observer.addOnScrollChangedListener(onScrollChangedListener);
                            return false;
                        }
                    });
                }

            }

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Integer arithmetic truncates. Example: height 333 with "50" gives "166". Non-numeric,
     * out-of-range or null input gives "0".
     */
    protected static String findPercentage(Integer height, String percentage) {
        Integer value = 0;
        try {
            if (isNumeric(percentage)) {
                value = height * Integer.parseInt(percentage) / 100;
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return value.toString();
    }

    protected static float findRatio(String bWidth, String bHeight, Bitmap bitmap) {
        float val = 1;
        int x = 1;
        try {

            // If either size contains "p", both are parsed, and a non-numeric side counts as 1. A
            // zero height gives an infinite or NaN ratio rather than an exception.
            if (bWidth.contains("p") || bHeight.contains("p")) {
                int y = 1;

                if (isNumeric(substring(bWidth, "p"))) {
                    x = Integer.parseInt(substring(bWidth, "p"));
                }

                if (isNumeric(substring(bHeight, "p"))) {
                    y = Integer.parseInt(substring(bHeight, "p"));
                }

                val = (float) x / y;

            } else {
                // With no "p" sizes, the bitmap's aspect ratio is used. A null bitmap gives 1.
                if (bitmap != null) {
                    val = ((float) bitmap.getWidth() / (float) bitmap.getHeight());
                } else {
                    val = 1;
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return val;
    }

    /**
     * Returns null for a null context and "" when no uid is stored. This reads "wis_defaults", not
     * wis_cookie.
     */
    public String getuid(Context contexts) {
        String uids = "";
        try {
            if (contexts == null) {
                return null;
            }
            SharedPreferences share = contexts.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            if (share.getString("uid", null) != null) {
                uids = share.getString("uid", null);
            }
        }catch (Exception ex){
            ex.getMessage();
        }
        return uids;
    }

    protected static void invokeMethod(Activity act, String functionName, String para, String className) {
        try {
            // className is resolved inside the app's package. The class needs an accessible
            // no-argument constructor.
            Class<?> c = Class.forName(act.getPackageName() + "." + className);
            Method method = c.getMethod(functionName, String.class);
            // Exceptions from the invoked method arrive wrapped in InvocationTargetException and
            // are dropped. Runtime exceptions from lookup or construction reach the caller.
            method.invoke(c.newInstance(), para);
        } catch (ClassNotFoundException e) {
            e.getMessage();
        } catch (NoSuchMethodException e1) {
            e1.getMessage();
        } catch (InvocationTargetException e2) {
            e2.getMessage();
        } catch (IllegalAccessException e3) {
            e3.getMessage();
        } catch (InstantiationException e4) {
            e4.getMessage();
        }
    }

    protected static void invokeMethodwithList(Activity act, String functionName, List<String> para, String className) {
        try {
            Class<?> c = Class.forName(act.getPackageName() + "." + className);
            Method method = c.getMethod(functionName, List.class);
            method.invoke(c.newInstance(), para);
        } catch (ClassNotFoundException e) {
            e.getMessage();
        } catch (NoSuchMethodException e1) {
            e1.getMessage();
        } catch (InvocationTargetException e2) {
            e2.getMessage();
        } catch (IllegalAccessException e3) {
            e3.getMessage();
        } catch (InstantiationException e4) {
            e4.getMessage();
        }
    }



    protected static void invokeMethodwithJSON(Activity act, String functionName, JSONObject para, String className) {
        try {
            Class<?> c = null;
            // A name containing a dot is taken as fully qualified; any other name is resolved in
            // the app's package.
            if (!className.contains(".")) {
                c = Class.forName(act.getPackageName() + "." + className);
            } else {
                c = Class.forName(className);
            }
            Constructor<?> cons = c.getConstructor();
            Object object = cons.newInstance();
            Method method = c.getMethod(functionName, JSONObject.class);
            method.invoke(object, para);
        } catch (ClassNotFoundException e) {
            e.getMessage();
        } catch (NoSuchMethodException e1) {
            e1.getMessage();
        } catch (InvocationTargetException e2) {
            e2.getMessage();
        } catch (IllegalAccessException e3) {
            e3.getMessage();
        } catch (InstantiationException e4) {
            e4.getMessage();
        }
    }

    protected static void invokeMethodwithJSON(Context cont, String functionName, JSONObject para, String className) {
        try {
            Class<?> c = null;
            if (!className.contains(".")) {
                // Unqualified names resolve against the static activity field, not cont. A null
                // field throws NullPointerException, which these catches don't handle.
                c = Class.forName(activity.getPackageName() + "." + className);
            } else {
                c = Class.forName(className);
            }
            // The class needs a public no-argument constructor, as in the Activity overload.
            Constructor<?> cons = c.getConstructor();
            Object object = cons.newInstance();
            Method method = c.getMethod(functionName, JSONObject.class);
            method.invoke(object, para);
        } catch (ClassNotFoundException e) {
            e.getMessage();
        } catch (NoSuchMethodException e1) {
            e1.getMessage();
        } catch (InvocationTargetException e2) {
            e2.getMessage();
        } catch (IllegalAccessException e3) {
            e3.getMessage();
        } catch (InstantiationException e4) {
            e4.getMessage();
        }
    }

    /**
     * Matches by substring, so any class name containing these words counts. A null list gives
     * false.
     */
    protected static boolean isContainScrollView(ArrayList<String> contentlist) {
        boolean flag = false ;
        try {
            for (String content : contentlist) {
                if (content.contains("ScrollView") || content.contains("RecyclerView")|| content.contains("ListView")) {
                    flag = true;
                    break;
                }
            }
        } catch (Exception ex) {
           ex.getMessage();

        }
        return flag;
    }

    /**
     * Matches an optional leading minus and one or more digits over the whole string. Empty
     * strings and decimals fail, and null throws.
     */
    protected static boolean isNumeric(String str) {
        return str.matches("^-?[0-9]\\d*");
    }

    protected static boolean isTablet(Context con) {
        if (con == null) {
            return false;
        }
        boolean xlarge = ((con.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((con.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Each child appears twice: once from the recursive call, then again with "!" and its id
     * appended.
     */
    protected static ArrayList<String> listOfSubview(View v, String indent, ArrayList<String> list) {
        try {

            list.add(v.toString());

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);

                    listOfSubview(child, indent + " ", list);
                    list.add(vg.getChildAt(i).toString()+"!"+ vg.getChildAt(i).getId());
                }

            }

        } catch (Exception ex) {
           ex.getMessage();
        }
        return list;
    }

    protected static ArrayList<String> listOfViewByTag(View v, String indent, ArrayList<String> list) {
        try {

            list.add(v.toString());

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {

                    View child = vg.getChildAt(i);

                    listOfSubview(child, indent + " ", list);
                    // Only direct children of v get their tag appended. A null tag appends "null",
                    // and deeper views are listed without tags.
                    list.add(vg.getChildAt(i).toString() + vg.getChildAt(i).getTag()+"!"+ vg.getChildAt(i).getId());
                }

            }

        } catch (Exception ex) {
            ex.getMessage();
        }

        return list;
    }
    protected static void onConfigChanged(final Activity act, final String function_name, final JSONObject result, final Bitmap bm) {
        try {
            // Only the latest banner's listener stays enabled; destroyAll disables it.
            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }

            orientationEventListener = new OrientationEventListener(act, SensorManager.SENSOR_DELAY_NORMAL) {
                int tempRotation = 0;

                @Override
                public void onOrientationChanged(int orientation) {
                    // Exceptions thrown in this callback are outside the surrounding try, which
                    // covers only creating and enabling the listener.
                    WindowManager winManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
                    Display mDisplay = winManager.getDefaultDisplay();
                    final int rotation = mDisplay.getRotation();
                    // tempRotation starts at 0, so on a rotated display (rotation 1 to 3) the
                    // first callback already counts as a change.
                    if (tempRotation != rotation) {
                        tempRotation = rotation;

                        if(closecounter < 1) {

                            if (imageLayoutView != null) {
                                if (imageLayoutView.isShown()) {

                                    dialog.dismiss();
                                    // Only these eight position codes also detach the banner view
                                    // from its parent. Other codes only dismiss the dialog.
                                    if (function_name.equals("br") || function_name.equals("bl") || function_name.equals("bc") || function_name.equals("bs") || function_name.equals("tr") || function_name.equals("tl") || function_name.equals("tc") || function_name.equals("ts")) {
                                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                                    }
                                }
                            }

                            // This runs even when no banner view exists or it is not shown.
                            createBanner(act, function_name, result, bm);
                        }
                    }

                }
            };

            // Without orientation support, the listener stays disabled and the banner is never
            // rebuilt.
            if (orientationEventListener.canDetectOrientation()) {
                orientationEventListener.enable();
            } else {
                orientationEventListener.disable();
            }

        }catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Returns null when no descendant qualifies. The view passed in is never tested itself.
     */
    protected static View returnScrollView(View v, String indent, ArrayList<String> list) {
        View scrollView = null;
        try {

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    scrollView = returnScrollView(child, indent + " ", list);
                    if (scrollView != null) {
                        break;
                    } else {
                        if (vg.getChildAt(i).isScrollContainer())
                        {
                            scrollView = vg.getChildAt(i);
                            break;
                        }
                    }
                }

            }

        } catch (Exception ex) {
            ex.getMessage();
        }
        return scrollView;
    }

    protected static ViewGroup returnFrame(View v, String indent, ArrayList<String> list) {
        View frame = null;
        ViewGroup fgrp = null;
        try {

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    frame = returnFrame(child, indent + " ", list);
                    if (frame != null) {
                        break;
                    } else {
                        // A matching view that is not a ViewGroup makes the cast below throw, so
                        // the method returns null.
                        if (vg.getChildAt(i).toString().contains("FrameLayout")) {
                            frame = vg.getChildAt(i);
                            break;
                        }
                    }
                }

            }
            fgrp = (ViewGroup)frame;
        } catch (Exception ex) {
            ex.getMessage();
        }
        return fgrp;
    }

    protected static ViewGroup returnLayout(View v, String indent, ArrayList<String> list, String className, String selectedLayout) {
        View frame = null;
        ViewGroup fgrp = null;
        try {

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    frame = returnLayout(child, indent + " ", list, className, selectedLayout);
                    if (frame != null) {
                        break;
                    } else {
                        // Both substrings must occur in the view's string.
                        if (vg.getChildAt(i).toString().contains(selectedLayout) && vg.getChildAt(i).toString().contains(className)) {
                            frame = vg.getChildAt(i);
                            break;
                        }
                    }
                }

            }
            fgrp = (ViewGroup)frame;
        } catch (Exception ex) {
            ex.getMessage();
        }
        return fgrp;
    }


    public static void saveClickCookie(JSONObject obj) {
        try {
            current_time = (new Date().getTime())/1000;
            String zbid = "";
            String cckie = "";
            String clcend = "";
            String appid = "";

            cckie = tryCatch(cckie, "cckie", "1", obj);
            zbid = tryCatch(zbid, "zbid", "0", obj);
            clcend = tryCatch(clcend, "clcend", _cstto, obj);
            appid = tryCatch(appid, "appid", "", obj);

            JSONObject run = new JSONObject();
            String click_function = "";
            String click_parameter = "";
            String click_class = "";

            long time = 0;

            if (!clcend.equals("") && isNumeric(clcend)) {
                // Lifetime is in minutes, counted from current_time. Example: clcend "30" gives
                // current_time + 1800. A non-numeric clcend falls back to _cstto, 1440 * 60 =
                // 86400 seconds.
                time = current_time + Long.parseLong(clcend) * second;
            } else {
                time = current_time + Long.parseLong(_cstto) * second;
            }

            if (!cckie.equals("false") && !cckie.equals("0")) {
                // Written only when cckie is neither "false" nor "0". A null editor throws, and
                // the outer catch then skips everything below.
                editor.putString("wis_c_" + zbid, "1 " + time);
                editor.putString("wis_lzbid" + appid, zbid);
                editor.commit();
            }

            WisUtil utility = new WisUtil(activity);
            utility.run_functions("C", obj);

            try {
                // run must be a JSON object. A missing, non-object or blank value leaves run null.
                if (obj.getString("run") != null) {
                    run = obj.getJSONObject("run");
                    if (obj.getString("run").equals("") || obj.getString("run").equals(" ")) {
                        run = null;
                    }
                } else {
                    run = null;
                }
            } catch (
                    JSONException ex
                    ) {
                run = null;
            }

            if (run != null) {
                click_function = tryCatch(click_function, "runc_function", "", run);
                click_parameter = tryCatch(click_parameter, "runc_parameter", "", run);
                click_class = tryCatch(click_class, "runc_class", "", run);
                // An empty target class defaults to the current activity's class name.
                if (click_class.equals("")) {
                    click_class = activity.getLocalClassName();
                }
            }

            try {
                if (!click_parameter.equals("")) {
                    // The parameter is stored in obj under this key before obj is handed to the
                    // target method.
                    obj.put("click_paramater", click_parameter);
                }
            } catch (JSONException ex) {
                ex.getMessage();
            }

            if (checkAllowedFunction(click_class, click_function)) {
                invokeMethodwithJSON(activity, click_function, obj, click_class);
            }

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public static void saveClickEvent(JSONObject object) {
        try {
            current_time = (new Date().getTime())/1000;
            String zbid = "", appid = "";
            String cckie = "";
            String clcend = "";
            String base_t = "";
            String di = "", at = "";

            cckie = tryCatch(cckie, "cckie", "1", object);
            zbid = tryCatch(zbid, "zbid", "0", object);
            clcend = tryCatch(clcend, "clcend", _cstto, object);
            appid = tryCatch(appid, "appid", "", object);
            di = tryCatch(di, "di", "", object);
            at = tryCatch(at, "at", "", object);

            long time = 0;

            if (!clcend.equals("") && isNumeric(clcend)) {
                time = current_time + Long.parseLong(clcend) * second;
            } else {
                time = current_time + Long.parseLong(_cstto) * second;
            }

            if (!cckie.equals("false") && !cckie.equals("0")) {
                editor.putString("wis_c_" + zbid, "1 " + time);
                // Unlike saveClickCookie, which stores only the zbid under this key, this stores
                // the zbid followed by a space and the expiry.
                editor.putString("wis_lzbid" + appid, zbid + " " + time);
                editor.commit();
            }

            String vzbid = "";
            // Example: values "12" and "15" join as "12,15"; the trailing comma is stripped below.
            Map<String, String> impmap = _gcvp("wis_i_", wis_cookie);

            for (Map.Entry<String, String> imp : impmap.entrySet()) {
                vzbid = vzbid + imp.getValue() + ",";
            }

            if (!vzbid.equals("")) {
                vzbid = vzbid.substring(0, vzbid.length() - 1);
            }

            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("a", "c");
            eventMap.put("di", di);
            eventMap.put("at", at);
            eventMap.put("zbid", zbid);
            eventMap.put("vzbid", vzbid);
            // The timestamp is taken at the start of this call.
            eventMap.put("r", current_time.toString());

            // Without an activity the cookie is still written but no request is sent.
            if (activity != null) {
                base_t = createRequest("track", eventMap, activity);
                sendRequest(base_t);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public static String getPushToken() {
        String token = "";
        // Throws NullPointerException if wis_cookie is unset. Returns "" when no token is stored.
        if (wis_cookie.getString("wis_token", null) != null) {
            token = wis_cookie.getString("wis_token", null);
        }
        return token;
    }

    public interface PushClickCallback {
        void onSuccess(Uri appLinkData);
        void onError();
    }

    public interface PushClickCallbackv2 {
        void onSuccess(Uri appLinkData, Bundle extras);
        void onError();
    }

    public void saveTestParameters(Activity activity, Uri appLinkData, Bundle extras){
        try{
            current_time = (new Date().getTime())/1000;
            if(activity == null)
                return;
            if(queue == null)
                queue = Volley.newRequestQueue(activity);
            SharedPreferences params = activity.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor xeditor = params.edit();
            Map<String, String> parameters = new HashMap<String, String>();

            if(appLinkData != null && appLinkData.getEncodedQuery() != null){
                String query = appLinkData.getEncodedQuery();
                String[] kvPairs = query.split("&");
                for(String key : kvPairs) {
                    String[] values = key.split("=");
                    if(values.length > 1)
                        parameters.put(values[0], values[values.length - 1]);
                    else if(values.length == 1)
                        parameters.put(values[0], "");
                }


                if(params.getString("_enable_hash", null) != null && (params.getString("_enable_hash", null).equals("0") || (parameters.get("wishash") != null && params.getString("_enable_hash", null).equals(parameters.get("wishash"))))){
                    if(parameters.get("mivetra") != null && parameters.get("mivetra").equals("preview")){
                        for (Map.Entry<String, String> entry: parameters.entrySet()
                        ) {
                            xeditor.putString(entry.getKey(), entry.getValue());
                            xeditor.commit();
                        }
                    }
                }
            }

            String utm_source = params.getString("_utm_source", "utm_source");
            String utm_medium = params.getString("_utm_medium", "utm_medium");
            String utm_campaign = params.getString("_utm_campaign", "utm_campaign");
            String utm_term = params.getString("_utm_term", "utm_term");
            String utm_content = params.getString("_utm_content", "utm_content");

            if(parameters.size() > 0){
                if(parameters.get("wisparam") != null){
                    xeditor.putString("wisparam", parameters.get("wisparam"));
                }
                if(parameters.get(utm_source) != null){
                    xeditor.putString(utm_source, parameters.get(utm_source));
                }
                if(parameters.get(utm_medium) != null){
                    xeditor.putString(utm_medium, parameters.get(utm_medium));
                }
                if(parameters.get(utm_campaign) != null){
                    xeditor.putString(utm_campaign, parameters.get(utm_campaign));
                }
                if(parameters.get(utm_term) != null){
                    xeditor.putString(utm_term, parameters.get(utm_term));
                }
                if(parameters.get(utm_content) != null){
                    xeditor.putString(utm_content, parameters.get(utm_content));
                }
                xeditor.commit();
            }

            if(parameters.get("wis_p_preview") != null && parameters.get("wis_p_preview").equals("1")){
                Map<String, String> pushpreview = new HashMap<String, String>();
                String hash = "";
                String sid = "";
                String endpoint = "";
                String nid = "";

                if(parameters.get("hash") != null){
                    hash = parameters.get("hash");
                    pushpreview.put("hash", hash);
                }
                if(parameters.get("sid") != null){
                    sid = parameters.get("sid");
                    pushpreview.put("sid", sid);
                }
                if(parameters.get("nid") != null){
                    nid = parameters.get("nid");
                    pushpreview.put("nid", nid);
                }
                if(wis_cookie.getString("wis_token", null) != null) {
                    endpoint = wis_cookie.getString("wis_token", null);
                    pushpreview.put("endpoint", endpoint);
                }
                pushpreview.put("preview", "2");
                pushpreview.put("s", s);
                String sendnot = createRequest("pushpreview", pushpreview, activity);
                sendRequest(sendnot);
            }

            String zbid = "";
            String appid = "3";
            String clid = "1";
            Map<String, String> map = new HashMap<String, String>();

            if(extras != null){
                JSONObject object = new JSONObject();
                if(extras.getString("zbidapp") != null){
                    appid = extras.getString("zbidapp");
                    map.put("appid", appid);
                    try {
                        object.put("appid", appid);
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(extras.getString("zbidclid") != null){
                    clid = extras.getString("zbidclid");
                    map.put("clickid", clid);
                    try{
                        object.put("clickid", clid);
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(extras.getString("zbidn") != null){
                    map.put("n", extras.getString("zbidn"));
                    try {
                        object.put("n", extras.getString("zbidn"));
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(extras.getString("zbidcn") != null){
                    map.put("cn", extras.getString("zbidcn"));
                    try {
                        object.put("cn", extras.getString("zbidcn"));
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(extras.getString("zbidcln") != null){
                    map.put("clickname", extras.getString("zbidcln"));
                    try {
                        object.put("clickname", extras.getString("zbidcln"));
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(extras.getString("zbidappn") != null){
                    map.put("appname", extras.getString("zbidappn"));
                    try {
                        object.put("appname", extras.getString("zbidappn"));
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                try {
                    object.put("clcend", _cstto);
                }catch (JSONException ex){
                    ex.getMessage();
                }


                if(extras.getString("zbid") != null){

                    zbid = extras.getString("zbid");
                    // Expiry in epoch seconds, _cstto minutes from now, as for the other click cookies.
                    long clickExpiry = current_time + Long.parseLong(_cstto) * second;
                    xeditor.putString("wis_lzbid" + appid, zbid + " " + clickExpiry);
                    xeditor.putString("wis_c_" + zbid, zbid + ":" + clid + " " + clickExpiry);
                    xeditor.commit();

                    if(params.getString("_s", null) != null){
                        map.put("s", params.getString("_s", null));
                    }

                    map.put("zbid", zbid);


                    try {
                        object.put("zbid", zbid);
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                    map.put("a", "c");

                    String reqLink = createRequest("track", map, activity);
                    if(checkAllowedFunction(activity.getLocalClassName(), _runc)) {
                        invokeMethodwithJSON(activity, _runc, object, activity.getLocalClassName());
                    }
                    sendRequest(reqLink);
                }

            }
        }catch (Exception a){
            a.getMessage();
        }
    }

    public void trackDeepLink(Activity activity, Uri appLinkData, Bundle extras, PushClickCallback callback){
        try {
            saveTestParameters(activity, appLinkData, extras);
            callback.onSuccess(appLinkData);
        }catch (Exception e){
            e.getMessage();
            callback.onError();
        }
    }

    public void trackDeepLink(Activity activity, Uri appLinkData, Bundle extras, PushClickCallbackv2 callback){
        try {
            saveTestParameters(activity, appLinkData, extras);
            callback.onSuccess(appLinkData, extras);
        }catch (Exception e){
            e.getMessage();
            callback.onError();
        }
    }

    public void trackDeepLink(Activity activity, Uri appLinkData, Bundle extras){
        try {
            saveTestParameters(activity, appLinkData, extras);
        }catch (Exception e){
            e.getMessage();
        }
    }


    protected static void _sc(JSONObject object){
        try{


            String n = "";
            String v = "";
            String t = "";
            String dup = "";

            SharedPreferences.Editor editor = wis_cookie.edit();
            n = tryCatch(n, "n", "", object);
            v = tryCatch(v, "v", "", object);
            t = tryCatch(t, "t", "", object);

            try {
                if (object.getString("dup") != null && object.getBoolean("dup")) {
                    dup = "wis_";
                } else
                    dup = "";
            }catch (JSONException ex){
                dup = "";
            }
            if(t.contains("wiso._cstto")){
                t = String.valueOf((Integer.parseInt(t.substring(0, t.indexOf("+"))) + Integer.parseInt(_cstto)));
            }

            editor.putString(dup + n, v + " " + (isNumeric(t) ? current_time + Long.parseLong(t) * second : current_time));
            editor.commit();
        }catch (Exception a){
            a.getMessage();
        }
    }

    protected static void _sl(JSONObject object){
        try{
            String n = "";
            String v = "";
            String t = "";
            String dup = "";
            SharedPreferences.Editor editor = wis_cookie.edit();
            n = tryCatch(n, "n", "", object);
            v = tryCatch(v, "v", "", object);
            t = tryCatch(t, "t", "", object);
            try {
                if (object.getString("dup") != null && object.getBoolean("dup")) {
                    dup = "wis_";
                } else
                    dup = "";
            }catch (JSONException ex){
                dup = "";
            }

            if(t.contains("wiso._cstto")){
                t = String.valueOf((Integer.parseInt(t.substring(0, t.indexOf("+"))) + Integer.parseInt(_cstto)));
            }

            editor.putString(dup + n, v + " " + (isNumeric(t) ? current_time + Long.parseLong(t) * second : current_time));
            editor.commit();
        }catch (Exception a){
            a.getMessage();
        }
    }

    protected static void setClickCookie(Activity activity, JSONObject object, SharedPreferences.Editor editor, View bannerView){
        try {
            current_time = (new Date().getTime())/1000;

            JSONObject run = new JSONObject();
            String click_function = "";
            String click_parameter = "";
            String click_class = "";

            String cckie = "1";
            String u = "";
            String u_target = "";
            String u_raw  = "";
            String zbid = "0";
            String clcend = _cstto;
            String appid = "";
            String c1 = "";
            String ccc = "0";
            String icend = "0";
            String cend = "0";
            String clickid = "1";
            String uapp = "";
            String bc = "";
            String cBtnClr = "";
            String statusBar = "";
            int ptmp = density(40, activity);

            RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(ptmp + 5, ptmp + 5);
            pParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pParams.addRule(RelativeLayout.CENTER_VERTICAL);

            LayoutInflater inf = activity.getLayoutInflater();
            final View web = inf.inflate(R.layout.wis_webview_layer, null);
            final ProgressBar progress = (ProgressBar) web.findViewById(R.id.wisprogressbar);
            progress.setLayoutParams(pParams);

            WebViewClient viewClient = new WebViewClient(){
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri requestUrl = request.getUrl();
                    String scheme = requestUrl.getScheme();
                    if(("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && isAllowedDomain(requestUrl.getHost(), allowedDomains)) {
                        view.loadUrl(requestUrl.toString());
                    }
                    else{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(requestUrl);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ex.getMessage();
                        }
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progress.setVisibility(View.GONE);
                }
            };


            new WisUtil(activity).run_functions("C", object);

            try {
                if(object.getString("run") != null){
                    run = object.getJSONObject("run");
                    if (object.getString("run").equals("") || object.getString("run").equals(" ")) {
                        run = null;
                    }
                }
                else {
                    run = null;
                }
            }catch (JSONException ex){
                run = null;
            }


            if(run != null) {
                click_function = tryCatch(click_function, "runc_function", "", run);
                click_parameter = tryCatch(click_parameter, "runc_parameter", "", run);
                click_class = tryCatch(click_class, "runc_class", "", run);

                if (click_class.equals(""))
                    click_class = activity.getLocalClassName();
            }

            try{
                if(!click_parameter.equals(""))
                    object.put("click_paramater", click_parameter);
            }catch (JSONException ex){
                ex.getMessage();
            }
            if(checkAllowedFunction(click_class, click_function)) {
                invokeMethodwithJSON(activity, click_function, object, click_class);
            }
            if(checkAllowedFunction(activity.getLocalClassName(), _runc)) {
                invokeMethodwithJSON(activity, _runc, object, activity.getLocalClassName());
            }

            cckie = tryCatch(cckie, "cckie", "1", object);
            u =  tryCatch(u, "u", "", object);
            u_target = tryCatch(u_target, "u_target", "", object);
            u_raw = tryCatch(u_raw, "u_raw", "", object);
            uapp = tryCatch(uapp, "uapp", "", object);
            zbid = tryCatch(zbid, "zbid", "0", object);
            clcend = tryCatch(clcend, "clcend", _cstto, object);
            icend = tryCatch(icend, "icend", _csttoi, object);
            clickid = tryCatch(clickid, "clickid", "1", object);
            cend = tryCatch(cend, "cend", _cstto, object);
            appid = tryCatch(appid, "appid", "", object);
            c1 = tryCatch(c1, "c1", "", object);
            ccc = tryCatch(ccc, "ccc", "0", object);
            bc = tryCatch(bc, "bc", "", object);
            cBtnClr = tryCatch(bc, "cBtnClr", "#ffffff", object);
            statusBar = tryCatch(statusBar, "mrgTop2", "1", object);

            if(parametermap != null && parametermap.get("_status_bar") != null){
                statusBar = parametermap.get("_status_bar");
            }

            if (wis_cookie != null && wis_cookie.getString("_status_bar", null) != null) {
                statusBar = wis_cookie.getString("_status_bar", null);
            }


            long time = 0;

            if(!clcend.equals("") && isNumeric(clcend)){
                time = current_time + (Long.parseLong(clcend)*second);
            }
            else{
                time = current_time + (Long.parseLong(_cstto)*second);
            }

            if(!cckie.equals("false") && !cckie.equals("0")){
                editor.putString("wis_c_" + zbid, "1 " + time);
                editor.putString("wis_lzbid" + appid, zbid + " " + time);
                editor.commit();
            }

            _clink(object);

            createCustomEvent("wis_click_" + zbid + "_" + clickid);


            if(!uapp.equals("")){
                if(uapp.startsWith("//")){
                    uapp = "https:" + uapp;
                }
                // Non-web links, or web links with u_target "1", are opened outside the app
                if(!uapp.startsWith("http") && !uapp.startsWith("//") || u_target.equals("1")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uapp));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    }

                    if(ccc.equals("1")) {
                        if(bannerView.isShown()) {
                            dialog.dismiss();

                            if (bc.equals("nt") || bc.equals("ntimg") || bc.equals("nts") || bc.equals("nth")) {
                                if(imageLayoutView != null) {
                                    ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                                }
                            }
                        }
                    }
                }
                else {
                    WebView webview = (WebView) web.findViewById(R.id.wiswebview);
                    Button web_close = (Button) web.findViewById(R.id.wisweb_close);
                    Integer wctmp = density(20, activity);
                    RelativeLayout.LayoutParams wcParams = new RelativeLayout.LayoutParams(wctmp + 5, wctmp + 5);
                    wcParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    wcParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    if(web_close != null) {
                        web_close.setLayoutParams(wcParams);
                        web_close.setTextSize(TypedValue.COMPLEX_UNIT_PX, wctmp);
                    }

                    try {
                        Drawable d = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_close, null);
                        d = DrawableCompat.wrap(d);
                        DrawableCompat.setTint(d, Color.parseColor(cBtnClr));
                        DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                        web_close.setBackground(d);
                    }
                    catch (Exception a){
                        a.getMessage();
                    }


                    final String finalBc = bc;
                    webview.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                            if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hr.getExtra()));
                                myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                dialog.dismiss();
                                closecounter++;
                                if(finalBc.equals("nt") || finalBc.equals("ntimg") || finalBc.equals("nts")){
                                    if(imageLayoutView != null) {
                                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                                    }
                                }
                                activity.finish();
                                activity.startActivity(myIntent);
                            }
                            return false;
                        }

                    });

                    webview.setWebViewClient(viewClient);

                    ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if(statusBar.equals("1")) {
                        web.setPadding(0, getStatusBarHeight(activity), 0, 0);
                    }
                    else{
                        web.setPadding(0, 0, 0, 0);
                    }


                    activity.addContentView(web, lp);
                    URL func_url = new URL(uapp);
                    if (isAllowedDomain(func_url.getHost(), allowedDomains)) {
                        webview.loadUrl(uapp);
                    }
                    if(web_close != null) {
                        web_close.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                ((ViewGroup) web.getParent()).removeView(web);
                            }
                        });
                    }
                }
            }
            else{
                if(bannerView.isShown()){
                    dialog.dismiss();

                    if (bc.equals("nt") || bc.equals("ntimg") || bc.equals("nts")) {
                        if(imageLayoutView != null) {
                            ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                        }
                    }
                }
            }
            if(bannerView.isShown()){
                dialog.dismiss();

                if (bc.equals("nt") || bc.equals("ntimg") || bc.equals("nts")) {
                    if(imageLayoutView != null) {
                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                    }
                }
            }
            }
        catch (Exception a){
            a.getMessage();
        }
    }

    protected static void setCookie(String dub, String cookiename, String cookievalue, Long currentTime, SharedPreferences.Editor editor){
        try {
            editor.putString(dub + cookiename, cookievalue + " " + currentTime);
            editor.commit();
        }
        catch (Exception a){
            a.getMessage();
        }
    }

    protected static String substring(String str, String test){
        try {
            str = str.substring(0, str.indexOf(test));
        }
        catch (Exception a){
            a.getMessage();
        }
        return str;
    }

    public void szbid(JSONObject object){
        try {
            current_time = (new Date().getTime())/1000;

            String zbid = "";
            String cckie = "";
            String clcend = "";
            String appid = "";

            cckie = tryCatch(cckie, "cckie", "1", object);
            zbid = tryCatch(zbid, "zbid", "0", object);
            clcend = tryCatch(clcend, "clcend", _cstto, object);
            appid = tryCatch(appid, "appid", "", object);


            long time = 0;

            if (!clcend.equals("") && isNumeric(clcend)) {
                time = current_time + (Long.parseLong(clcend) * second);
            } else {
                time = current_time + (Long.parseLong(_cstto) * second);
            }
            if (!cckie.equals("false") && !cckie.equals("0")) {
                editor.putString("wis_c_" + zbid, "1 " + time);
                editor.putString("wis_lzbid" + appid, zbid + " " + time);
                editor.commit();
            }
        }catch (Exception a){
            a.getMessage();
        }
    }

    /**
     * Sends a track request built from paramdict. zbid and bvw default to "0", and di and at
     * default to "". Any exception is swallowed and nothing is sent.
     */
    public void track(JSONObject paramdict){
        try{
            current_time = (new Date().getTime())/1000;
            String base_t = "";
            String zbid = "", di = "", at = "", bvw = "";

            zbid = tryCatch(zbid ,"zbid","0", paramdict);
            di = tryCatch(di ,"di","", paramdict);
            at = tryCatch(at ,"at","", paramdict);
            bvw = tryCatch(bvw ,"bvw","0", paramdict);

            Map<String, String> impmap = _gcvp("wis_i_", wis_cookie);

            String vzbid = "";
            // Joins the stored impression values with commas, in the returned map's iteration
            // order. For values 12 and 34 the result is "12,34".
            for (Map.Entry<String, String> imp : impmap.entrySet()) {
                vzbid = vzbid + imp.getValue() + ",";
            }
            // Drops the trailing comma. An empty map leaves vzbid as "", so substring is never
            // reached with length 0.
            if(!vzbid.equals("")) vzbid = vzbid.substring(0, vzbid.length()-1);

            Map<String, String> trackmap = new HashMap<String, String>();
            trackmap.put("a","c");
            trackmap.put("di",di);
            trackmap.put("at",at);
            trackmap.put("zbid",zbid);
            trackmap.put("vzbid",vzbid);
            trackmap.put("r",current_time.toString());

            // Sets bulkview when bvw is numeric and not zero, or not numeric and not "0". For
            // example, "5" and "yes" set it, while "0" does not.
            if((isNumeric(bvw) && Integer.parseInt(bvw) != 0) || (!isNumeric(bvw) && !bvw.equals("0")) ){
                trackmap.put("wiscfrom","bulkview");
            }

            // Without an activity nothing is sent, and the caller gets no signal.
            if(activity != null){
                base_t = createRequest("track", trackmap, activity);
                sendRequest(base_t);
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Every path overwrites the incoming parameter, so only the key and the default matter.
     * Missing keys, "" and a single space all yield defvalue.
     */
    protected static String tryCatch(String parameter, String request, String defvalue, JSONObject paramdict)  {
        try {
            if (paramdict.getString(request) != null) {
                parameter = paramdict.getString(request);
                if(paramdict.getString(request).equals("") || paramdict.getString(request).equals(" ")){
                    parameter = defvalue;
                }
            }else{
                parameter = defvalue;
            }
        }catch (JSONException e){
            parameter = defvalue;
        }
        return parameter;
    }

    /**
     * Returns the nested object for the key, or null when the key is missing or not an object.
     */
    protected static JSONObject tryCatchJson(JSONObject paramdict, String request)  {
        JSONObject json = new JSONObject();
        try {
            if (paramdict.getJSONObject(request) != null) {
                json = paramdict.getJSONObject(request);
            }else{
                json = null;
            }
        }catch (JSONException e){
            json = null;
        }
        return json;
    }

    /**
     * Chooses the trigger named by shEvn. An unrecognised shEvn, or CUSTOMEVENT whose evn does not
     * start with "wiso.custom", registers nothing.
     */
    protected static void ui_sb(Activity activity, JSONObject paramdict){
        try {
            // These initial values are replaced by tryCatch's defaults. A missing shCnt becomes
            // "99999", not "0", and a missing uvp becomes "", not " ".
            String uvp = " ", shCnt = "0", zbid = "0", shEvn = "PAGEVIEW", bsc = "", evn = ""; // params

            ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
            listOfContent = listOfSubview(parent, "", listOfContent);

            shEvn = tryCatch(shEvn ,"shEvn","PAGEVIEW", paramdict);
            evn = tryCatch(evn ,"evn","", paramdict);
            shCnt = tryCatch(shCnt ,"shCnt","99999", paramdict);
            uvp = tryCatch(uvp ,"uvp","", paramdict);
            zbid = tryCatch(zbid ,"zbid","0", paramdict);
            bsc = tryCatch(bsc ,"bsc","", paramdict);

            // The anonymous listeners can capture only effectively final locals, and uvp, shCnt
            // and zbid were reassigned above.
            final String finalUvp = uvp;
            final String finalShCnt = shCnt;
            final String finalZbid = zbid;

            // PAGEVIEW checks at once with no image. Every other trigger registers a listener that
            // loads "img" first and checks from the image callback.
            if (shEvn.equals("PAGEVIEW")){
                checkEvent(uvp, zbid, shCnt, activity, paramdict, wis_cookie, null);
            }else if(shEvn.equals("PAGEEND")){
                eventCalled(activity);
                setListener(new pageEnd() {
                    @Override
                    public void onPageendEvent() {
                        String img = "";
                        img = tryCatch(img ,"img","", paramdict);

                        // Protocol-relative image URLs get an explicit https scheme before the
                        // request is built.
                        if(img.startsWith("//")) img = "https:" + img;
                        ImageRequest ir = new ImageRequest(img, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            // Failures are ignored, so checkEvent never runs for this trigger when
                            // the image cannot be loaded.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        // With no image URL, checkEvent runs here with a null bitmap instead of
                        // waiting for a download. The request is still added to the queue below.
                        if(img.equals("")) {
                            checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, null);
                        }

                        queue.add(ir);
                    }
                });

            } else if(shEvn.equals("SCROLLSTART")){
                eventCalled(activity);
                setListener(new scrollStart() {
                    @Override
                    public void onScrollStartEvent() {
                        String img = "";
                        img = tryCatch(img ,"img","", paramdict);

                        if(img.startsWith("//")) img = "https:" + img;
                        ImageRequest ir = new ImageRequest(img, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        if(img.equals("")) {
                            checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, null);
                        }

                        queue.add(ir);
                    }
                });
            }else if(shEvn.equals("PAGEDOWNUP")){
                eventCalled(activity);
                setListener(new pageDownUp() {
                    @Override
                    public void onPageDownUpEvent() {
                        String img = "";
                        img = tryCatch(img ,"img","", paramdict);

                        if(img.startsWith("//")) img = "https:" + img;
                        ImageRequest ir = new ImageRequest(img, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        if(img.equals("")) {
                            checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, null);
                        }

                        queue.add(ir);
                    }
                });
            }else if(shEvn.equals("SHAKE")){
                // Only the SHAKE branch sets eventname, and it does so before eventCalled runs.
                eventname = "SHAKE";
                eventCalled(activity);
                setListener(new shake() {
                    @Override
                    public void onShakeEvent() {
                        String img = "";
                        img = tryCatch(img ,"img","", paramdict);

                        if(img.startsWith("//")) img = "https:" + img;
                        ImageRequest ir = new ImageRequest(img, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        if(img.equals("")) {
                            checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, null);
                        }

                        queue.add(ir);
                    }
                });
            }else if(shEvn.equals("PAGEHALF")){
                eventCalled(activity);
                setListener(new pageHalfwayDown() {
                    @Override
                    public void onPageHalfwayDown() {
                        String img = "";
                        img = tryCatch(img ,"img","", paramdict);

                        if(img.startsWith("//")) img = "https:" + img;
                        ImageRequest ir = new ImageRequest(img, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        if(img.equals("")) {
                            checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, null);
                        }

                        queue.add(ir);
                    }
                });
            }else if(shEvn.equals("PAGESTART")){
                eventCalled(activity);
                setListener(new pageStart() {
                    @Override
                    public void onPageStart() {
                        String img = "";
                        img = tryCatch(img ,"img","", paramdict);

                        if(img.startsWith("//")) img = "https:" + img;
                        ImageRequest ir = new ImageRequest(img, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        if(img.equals("")) {
                            checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, null);
                        }

                        queue.add(ir);
                    }
                });
            }else if(shEvn.equals("CUSTOMEVENT") && evn.startsWith("wiso.custom")){

                // split takes a regular expression, so the dot is quoted. A bare "." would match
                // every character. For "wiso.custom.promo" the last part is "promo", giving the
                // key "wiso.custom.events_promo".
                String[] evnarr = evn.split(Pattern.quote("."));
                Set<String> set = new HashSet<String>();
                if(wis_cookie.getStringSet("wiso.custom.events_"+evnarr[evnarr.length - 1], new HashSet<String>()) != null){
                    set = new HashSet<String>(wis_cookie.getStringSet("wiso.custom.events_"+evnarr[evnarr.length - 1], new HashSet<String>()));
                }
                // Marks this event name as having a ui_sb handler. Being a set, repeated calls
                // keep a single "ui_sb" entry. Unlike the other branches, this one does not call
                // eventCalled.
                set.add("ui_sb");
                editor.putStringSet("wiso.custom.events_"+evnarr[evnarr.length - 1], set);
                editor.commit();

                setListener(new custom() {
                    @Override
                    public void onCustomEvent() {
                        String img = "";
                        img = tryCatch(img ,"img","", paramdict);

                        if(img.startsWith("//")) img = "https:" + img;
                        ImageRequest ir = new ImageRequest(img, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });

                        if(img.equals("")) {
                            checkEvent(finalUvp, finalZbid, finalShCnt, activity, paramdict, wis_cookie, null);
                        }

                        queue.add(ir);
                    }
                });
            }
        }catch(Exception ex){
            ex.getMessage();
        }
    }

    public boolean checkPlayServices(Context context) {
        try {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int resultCode = availability.isGooglePlayServicesAvailable(context);

            // 0 is the Play Services success code. Any other status, or any exception, reports
            // unavailable.
            if (resultCode != 0) {
                return false;
            } else {
                return true;
            }
        }catch (Exception ex){
            return false;
        }
    }

    public static boolean isPushEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Reflects the app-level notification setting for this context.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Builds the device and app parameters sent with every request. If any step throws, the
     * entries added so far are returned.
     */
    protected static Map<String, String> createLocalMap(Context context){
        Map<String, String> localmap = new HashMap<String, String>();
        try{
            SharedPreferences preferences = context.getSharedPreferences("wis_defaults",
                    Context.MODE_PRIVATE);

            String appver = "", wisover = "";

            String wistest = "", wisforce = "", companyid = "", memberid = "";

            if(preferences.getString("wistest", null) != null){
                wistest = preferences.getString("wistest", null);
            }
            if(preferences.getString("wisforce", null) != null){
                wisforce = preferences.getString("wisforce", null);
            }
            if(preferences.getString("companyid", null) != null){
                companyid = preferences.getString("companyid", null);
            }
            if(preferences.getString("memberid", null) != null){
                memberid = preferences.getString("memberid", null);
            }

            // A non-numeric company id keeps only the text after the first dash. "ab-123" becomes
            // "123", and "a-b-c" becomes "b-c".
            if(!isNumeric(companyid) && companyid.contains("-")){
                int index = companyid.indexOf("-");
                companyid = companyid.substring(index + 1);
            }

            wisover = "2.1.0";

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // appver stays "" when the package lookup fails.
                appver = String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.getMessage();
            }

            String bl = Locale.getDefault().getLanguage();

            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();

            Integer height = displaymetrics.heightPixels;
            Integer width = displaymetrics.widthPixels;

            // All three sizes are the same pixel width by height of the current display metrics,
            // for example "1080x2340". They follow the current orientation.
            String bwh = width+"x"+height;
            String swh = width+"x"+height;
            String dwh = width+"x"+height;
            String brv = Build.VERSION.RELEASE;

            String os = "Android";
            String osv = brv;

            Boolean tab = isTablet(context);
            boolean push_perm = isPushEnabled( context);

            String plt;
            if(tab){
                plt = "TabletApp";
            }else{
                plt = "MobileApp";
            }

            // Only "1" (enabled) or "2" (disabled) is ever sent. The "0" initial value is always
            // overwritten.
            String wispnst = "0";
            if(push_perm){
                wispnst = "1";
            }else{
                wispnst = "2";
            }

            String contextname = context.getClass().getName();

            localmap.put("bl", bl);
            localmap.put("bwh", bwh);
            localmap.put("swh", swh);
            localmap.put("dwh", dwh);
            localmap.put("plt", plt);
            localmap.put("os", os);
            localmap.put("osv", osv);
            localmap.put("brv", brv);
            // Concatenates without a separator, for example "AndroidMobileApp".
            localmap.put("br",os+plt);
            localmap.put("appver", appver);
            localmap.put("wisover", wisover);
            localmap.put("return", "json");
            localmap.put("ur", contextname);
            localmap.put("sunq", "1");

            localmap.put("wispnst", wispnst);
            localmap.put("dvcmdl", getDeviceName());

            if(preferences.getString("vc", null) != null){
                localmap.put("vc", preferences.getString("vc", null));
            }
            if(preferences.getString("pvc", null) != null){
                localmap.put("pvc", preferences.getString("pvc", null));
            }
            if(preferences.getString("ftu", null) != null){
                localmap.put("ftu", preferences.getString("ftu", null));
            }

            // Test and force flags are sent only when the static s equals the company id after any
            // dash prefix is stripped. cuid is sent only alongside wistest.
            if(s != null && s.equals(companyid)){
                if(!wistest.equals("")){
                    localmap.put("wistest", wistest);
                    if(!memberid.equals("")){
                        localmap.put("cuid", memberid);
                    }
                }

                if(!wisforce.equals("")){
                    localmap.put("wisforce", wisforce);
                }
            }

        }catch (Exception ex){
            ex.getMessage();
        }
        return localmap;
    }

    /**
     * Each pair carries its own leading "&", so the query begins "?&". Key "a" with value "x y"
     * gives "&a=x+y". A null key or value contributes nothing.
     */
    protected static String encodeForUrl(String key, String value){
        if(key == null || value == null){
            return "";
        }

        String encodedString = "";
        try{
            encodedString = "&"+ URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        }catch (UnsupportedEncodingException e){
            e.getMessage();
        }
        return encodedString;
    }

    protected static String createRequest(String type ,Map<String, String> custom_data_keys, Context context)
    {
        String requestLink = "";
        try{
            String token = "1", publickey = "1", endpoint = "", substype = "";

            SharedPreferences wis = context.getSharedPreferences("wis_defaults",
                    Context.MODE_PRIVATE);

            if(wis.getString("_cburl", null) != null){
                _cburl = wis.getString("_cburl", null);
            }

            // _cburl is static and rewritten in place, so once it carries a scheme later calls
            // skip this block. Both branches prefix https.
            if(_cburl.startsWith("//")){
                if(wis.getString("_secureonly", null) != null && wis.getString("_secureonly", null).equals("1")){
                    _cburl = "https:" + _cburl;
                }else{
                    _cburl = "https:" + _cburl;
                }
            }
            if(!_cburl.endsWith("/")){
                _cburl = _cburl + "/";
            }

            if(wis_cookie.getString("wissubstype", null) != null)
                substype = wis_cookie.getString("wissubstype", null);

            requestLink = _cburl;

            if (requestLink == null){
                requestLink = "https://wis.mivetra.com/";
            }

            // The type picks the script path. An unrecognised type leaves the bare base URL with
            // no "?" before the suffix.
            if(type.equals("standart")) {
                requestLink = requestLink + "d.php?";
            }else if(type.equals("track")) {
                requestLink = requestLink + "t.php?";
            }else if(type.equals("push")) {
                // Push registration sends the fixed token and publickey. It adds endpoint and
                // wissubstype only once a stored wis_token exists.
                requestLink = requestLink + "pn/u.php?";
                requestLink = requestLink + encodeForUrl("token",token) + encodeForUrl("publickey", publickey);
                if(wis_cookie.getString("wis_token", null) != null){
                    endpoint = wis_cookie.getString("wis_token", null);
                    requestLink = requestLink + encodeForUrl("endpoint",endpoint) + encodeForUrl("wissubstype", substype);
                }
            }else if(type.equals("message")) {
                requestLink = requestLink + "pn/gm.php?";
            }else if(type.equals("pushpreview")) {
                requestLink = requestLink + "platform/sendnot.php?";
                requestLink = requestLink + encodeForUrl("wissubstype",substype);
            }

            requestLink = requestLink + createUrlSuffix(context, wis, custom_data_keys);
        }
        catch (Exception e){
            // Any failure yields "", and callers pass that on unchanged.
            requestLink = "";
        }
        return requestLink;
    }

    /**
     * Order of the query suffix: device values, stored defaults, caller data, the static
     * parametermap when set, then the item text.
     */
    protected static String createUrlSuffix(Context context, SharedPreferences wis_data, Map<String, String> custom_data){
        String lasturl = "";
        try{

            Map<String, String> localvariable = createLocalMap(context);

            lasturl = createLink(localvariable,lasturl);
            lasturl += createLinkForUserDefaults(wis_data);

            lasturl = createLink(custom_data, lasturl);

            if(parametermap != null){
                lasturl = createLink(parametermap, lasturl);
            }

            lasturl += _getaitemtext();

        }
        catch (Exception ex) {
            ex.getMessage();
        }
        return lasturl;
    }

    /**
     * Chainable. If the static editor is not yet set, the exception is swallowed and the title is
     * not stored.
     */
    public Mivetra setPayloadTitle(String title)
    {
        try{
            editor.putString("_title",title);
            editor.commit();
        }catch(Exception ex){
            ex.getMessage();
        }
        return this;
    }

    /**
     * Same rule as setPayloadTitle: nothing is stored before the static editor exists.
     */
    public Mivetra setPayloadBody(String body)
    {
        try{
            editor.putString("_body",body);
            editor.commit();
        }catch(Exception ex){
            ex.getMessage();
        }
        return this;
    }

    /**
     * Same rule as setPayloadTitle: nothing is stored before the static editor exists.
     */
    public Mivetra setPayloadIcon(String icon)
    {
        try{
            editor.putString("_icon",icon);
            editor.commit();
        }catch(Exception ex){
            ex.getMessage();
        }
        return this;
    }

    /**
     * Same rule as setPayloadTitle: nothing is stored before the static editor exists.
     */
    public Mivetra setPayloadSound(String sound)
    {
        try{
            editor.putString("_sound",sound);
            editor.commit();
        }catch(Exception ex){
            ex.getMessage();
        }
        return this;
    }

    /**
     * Sets which payload key buildNotification reads for vibration. This relies on the static
     * editor having been created, and otherwise the call quietly does nothing. Returns this so the
     * setters can be chained.
     */
    public Mivetra setPayloadVibrate(String vibrate) {
        try {
            editor.putString("_vibrate", vibrate);
            editor.commit();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return this;
    }

    /**
     * Sets which payload key holds the image URL. A value containing '|' is read as a nested path.
     */
    public Mivetra setPayloadImage(String image) {
        try {
            editor.putString("_image", image);
            editor.commit();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return this;
    }

    /**
     * Sets which payload key holds the link opened by the notification tap.
     */
    public Mivetra setPayloadLink(String link) {
        try {
            editor.putString("_link", link);
            editor.commit();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return this;
    }

    /**
     * Converts densityDpi to a multiple of the 160 dpi baseline, so 480 dpi gives 3.0. Returns 1
     * if the display metrics cannot be read.
     */
    protected static float calculateDensityCoefficent(Activity activity) {
        float sizeScale = 1;
        try {
            float DENSITY_DEFAULT_SCALE = 1f / DisplayMetrics.DENSITY_DEFAULT;
            int density = activity.getResources().getDisplayMetrics().densityDpi;
            sizeScale = DENSITY_DEFAULT_SCALE * density;
        } catch (Exception ex) {
            ex.getMessage();
        }
        return sizeScale;
    }

    /**
     * Walks a '|' separated path through nested JSON, where each level is stored as a JSON string
     * rather than an object. For example, "data|title" on {"data":"{\"title\":\"Hi\"}"} parses the
     * "data" string and returns "Hi". A missing key makes org.json throw, so any broken path
     * yields "".
     */
    protected static String findValueRecursive(JSONObject object, String val) {
        String res = "";
        try {
            if (val.contains("|")) {
                String[] arr = val.split("\\|");
                if (arr.length > 1 && object.get(arr[0]) != null) {
                    String newString = "";
                    for (int i = 1; i < arr.length; i++) {
                        if (newString.equals(""))
                            newString = arr[i];
                        else
                            newString += "|" + arr[i];
                    }
                    // The nested value is read as a string and re-parsed, so an intermediate level
                    // that is not valid JSON text ends the walk with "".
                    JSONObject nest = new JSONObject(object.getString(arr[0]));
                    res = findValueRecursive(nest, newString);
                }
            } else {
                if (object.get(val) != null) {
                    res = object.get(val).toString();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return res;
    }

    protected static void buildNotification(Map<String, String> remoteMessage, Context context) {
        try {
            current_time = (new Date().getTime())/1000;
            // The request queue is created once and reused for the image download. The preferences
            // and editor are reloaded on every message.
            if (queue == null)
                queue = Volley.newRequestQueue(context);
            wis_cookie = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            editor = wis_cookie.edit();
            // These one-letter names are the default payload keys. A key saved through the
            // setPayload* methods replaces the matching default before any lookup.
            String title = "t", body = "b", icon = "i", image = "m", sound = "s", vibrate = "v", link = "l", priority = "p", chname = "notification";
            String chid = "";
            int pri = 0;
            // The priority is used only when it is numeric, and otherwise stays at 0.
            if (remoteMessage.get(priority) != null && isNumeric(remoteMessage.get(priority)))
                pri = Integer.parseInt(remoteMessage.get(priority));
            if (wis_cookie.getString("_title", null) != null) {
                title = wis_cookie.getString("_title", null);
            }
            if (wis_cookie.getString("_body", null) != null) {
                body = wis_cookie.getString("_body", null);
            }
            if (wis_cookie.getString("_image", null) != null) {
                image = wis_cookie.getString("_image", null);
            }
            if (wis_cookie.getString("_icon", null) != null) {
                icon = wis_cookie.getString("_icon", null);
            }
            if (wis_cookie.getString("_sound", null) != null) {
                sound = wis_cookie.getString("_sound", null);
            }
            if (wis_cookie.getString("_vibrate", null) != null) {
                vibrate = wis_cookie.getString("_vibrate", null);
            }
            if (wis_cookie.getString("_link", null) != null) {
                link = wis_cookie.getString("_link", null);
            }
            String title_text = "";
            String body_text = "";
            String url = "";
            String image_url = "";
            String icon_text = "";
            String sound_text = "";
            String vibrate_text = "";
            JSONObject remote_object = new JSONObject(remoteMessage);
            // A key containing '|' is resolved as a nested path. Otherwise it is read directly
            // from the flat message, and a missing key leaves the text empty.
            if (title.contains("|"))
                title_text = findValueRecursive(remote_object, title);
            else if (remoteMessage.get(title) != null)
                title_text = remoteMessage.get(title);
            if (body.contains("|"))
                body_text = findValueRecursive(remote_object, body);
            else if (remoteMessage.get(body) != null)
                body_text = remoteMessage.get(body);
            if (link.contains("|"))
                url = findValueRecursive(remote_object, link);
            else if (remoteMessage.get(link) != null)
                url = remoteMessage.get(link);
            if (image.contains("|"))
                image_url = findValueRecursive(remote_object, image);
            else if (remoteMessage.get(image) != null)
                image_url = remoteMessage.get(image);
            if (icon.contains("|"))
                icon_text = findValueRecursive(remote_object, icon);
            else if (remoteMessage.get(icon) != null)
                icon_text = remoteMessage.get(icon);
            if (sound.contains("|"))
                sound_text = findValueRecursive(remote_object, sound);
            else if (remoteMessage.get(sound) != null)
                sound_text = remoteMessage.get(sound);
            if (vibrate.contains("|"))
                vibrate_text = findValueRecursive(remote_object, vibrate);
            else if (remoteMessage.get(vibrate) != null)
                vibrate_text = remoteMessage.get(vibrate);
            if (isEnabledAppInbox(context) && remoteMessage.get("wisibxttl") != null && !remoteMessage.get("wisibxttl").equals("")) {
                // The wisibx* entries are written into remoteMessage itself, so the map must
                // accept put(). They are added before the bundle copy below, so they also reach
                // the intent extras.
                remoteMessage.put("wisibxchannel", "push");
                // wisibxttl is in minutes and is converted to seconds before being added to
                // current_time, which is also in seconds. For example, 30 becomes 1800 seconds
                // past current_time. A non-numeric value throws and is caught by the outer
                // handler, so nothing is posted for this message.
                long ibxdate = Integer.parseInt(remoteMessage.get("wisibxttl")) * 60;
                ibxdate = ibxdate + current_time;
                remoteMessage.put("wisibxdate", String.valueOf(current_time));
                remoteMessage.put("wisibxtimeout", String.valueOf(ibxdate));
                remoteMessage.put("wisibxcap", title_text);
                remoteMessage.put("wisibxbody", body_text);
                remoteMessage.put("wisibxu", url);
                remoteMessage.put("wisibximg", image_url);
                if (remoteMessage.get("wisibxr") == null)
                    remoteMessage.put("wisibxr", "2");
                String message = WisInboxHelper.toMessageString(remoteMessage);
                if (!message.isEmpty())
                    setInboxMessage(context, message);
            }
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> v : remoteMessage.entrySet())
                bundle.putString(v.getKey(), v.getValue());
            Map<String, String> map = new HashMap<>();
            if (remoteMessage.get("zbidn") != null)
                bundle.putString("zbidn", remoteMessage.get("zbidn"));
            if (remoteMessage.get("zbidcn") != null)
                bundle.putString("zbidcn", remoteMessage.get("zbidcn"));
            if (remoteMessage.get("zbidclid") != null)
                bundle.putString("zbidclid", remoteMessage.get("zbidclid"));
            if (remoteMessage.get("zbidcln") != null)
                bundle.putString("zbidcln", remoteMessage.get("zbidcln"));
            if (remoteMessage.get("zbidapp") != null)
                bundle.putString("zbidapp", remoteMessage.get("zbidapp"));
            if (remoteMessage.get("zbidappn") != null)
                bundle.putString("zbidappn", remoteMessage.get("zbidappn"));
            if (wis_cookie.getString("_s", null) != null)
                map.put("s", wis_cookie.getString("_s", null));
            map.put("a", "v");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (remoteMessage.get("zbid") != null) {
                bundle.putString("zbid", remoteMessage.get("zbid"));
                // Extras are attached to the intent only when zbid is present. Only in that case
                // is the "track" request with s, a=v and zbid sent.
                intent.putExtras(bundle);
                map.put("zbid", remoteMessage.get("zbid"));
                String reqLink = createRequest("track", map, context);
                if (!reqLink.equals(""))
                    sendRequest(reqLink);
            }
            if (sound_text.equals("1"))
                chid = "default";
            else if (!sound_text.equals("")) {
                chid = sound_text;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Both the request code and the notify id are always 0. A new notification therefore
            // replaces the previous one, and its one-shot intent replaces the earlier pending
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri customsound = defaultSoundUri;
            final NotificationCompat.Builder notification = new NotificationCompat.Builder(context.getApplicationContext(), chid).setSmallIcon(getIcon(context)).setAutoCancel(true).setContentIntent(pendingIntent).setChannelId(chid);
            if (remoteMessage.get("bgcolor") != null) {
                try {
                    notification.setColor(Color.parseColor(remoteMessage.get("bgcolor")));
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
            notification.setPriority(pri);
            if (!title_text.equals("")) {
                notification.setContentTitle(title_text);
            }
            if (!body_text.equals("")) {
                notification.setContentText(body_text);
                notification.setStyle(new NotificationCompat.BigTextStyle().bigText(body_text));
            }
            // Sound rules: "1" plays the default notification sound, while "" or "0" sets no
            // sound. Any other value is looked up as a raw resource name, and if that lookup finds
            // nothing, the default sound URI is still used.
            if (!sound_text.equals("") && sound_text.equals("1")) {
                notification.setSound(defaultSoundUri);
            } else if (!sound_text.equals("") && !sound_text.equals("1") && !sound_text.equals("") && !sound_text.equals("0")) {
                int cus_res_id = context.getResources().getIdentifier(sound_text, "raw", context.getPackageName());
                if (cus_res_id != 0)
                    customsound = Uri.parse("android.resource://" + context.getPackageName() + "/" + cus_res_id);
                notification.setSound(customsound);
            }
            if (!vibrate_text.equals("")) {
                // Only "1" or "Y" turns on vibration, with three 100 ms steps. Any other value
                // leaves vibration unset.
                if (vibrate_text.equals("1") || vibrate_text.equals("Y"))
                    notification.setVibrate(new long[]{100, 100, 100});
            }

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O the channel decides the sound, so the raw-resource sound, or no sound
            // for "" and "0", is applied to the channel as well. Every existing channel is deleted
            // first, which leaves this message's channel as the only one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                for (NotificationChannel ch : channels)
                    notificationManager.deleteNotificationChannel(ch.getId());
                // chid is "default" or a sound name taken from the message, and chname is always
                // "notification".
                NotificationChannel defch = new NotificationChannel(chid, chname, NotificationManager.IMPORTANCE_HIGH);
                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                if (!sound_text.equals("") && !sound_text.equals("1") && !sound_text.equals("0")) {
                    int cus_res_id = context.getResources().getIdentifier(sound_text, "raw", context.getPackageName());
                    if (cus_res_id != 0)
                        customsound = Uri.parse("android.resource://" + context.getPackageName() + "/" + cus_res_id);
                    defch.setSound(customsound, attributes);
                } else if (sound_text.equals("") || sound_text.equals("0")) {
                    // No sound, as for the notification itself.
                    defch.setSound(null, null);
                }
                notificationManager.createNotificationChannel(defch);
            }
            if (!image_url.equals("")) {
                String bigimage = image_url;
                // "//" URLs get an https scheme. Root-relative paths are joined to the stored CDN
                // domain only when one is saved. Any other form is requested unchanged.
                if (bigimage.startsWith("//")) {
                    bigimage = "https:" + bigimage;
                } else if (bigimage.startsWith("/") && wis_cookie.getString("_default_cdn_domain", null) != null) {
                    String cdn = wis_cookie.getString("_default_cdn_domain", null);
                    bigimage = "https:" + cdn + bigimage;
                }
                // With an image, the notification is posted only from these callbacks. On success
                // it shows the picture, and on error it is posted without one. A null bitmap posts
                // nothing.
                ImageRequest rich_image = new ImageRequest(bigimage, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (response != null) {
                            notification.setLargeIcon(response);
                            notification.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(response).bigLargeIcon(null));
                            notificationManager.notify(0, notification.build());
                        }
                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                notificationManager.notify(0, notification.build());
                            }
                        });
                queue.add(rich_image);
            } else {
                notificationManager.notify(0, notification.build());
            }
            // The notification is handed off first. Then the server message for wisqid is fetched,
            // and its JSON fields feed buildNotification again as a new payload.
            if (remoteMessage.get("wisqid") != null && !remoteMessage.get("wisqid").equals(""))
                getMessageFromServer(context, remoteMessage.get("wisqid"));
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    protected static void getMessageFromServer(Context context, String qid) {
        try {
            SharedPreferences wis = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            String siteId = "", _cburl = "", endpoint = "";
            if (wis.getString("_cburl", null) != null)
                _cburl = wis.getString("_cburl", null);
            if (wis.getString("_s", null) != null)
                siteId = wis.getString("_s", null);
            if (wis.getString("wis_token", null) != null)
                endpoint = wis.getString("wis_token", null);
            Map<String, String> custom = new HashMap<>();
            custom.put("s", siteId);
            custom.put("endpoint", endpoint);
            custom.put("wisqid", qid);
            String requestUrl = createRequest("message", custom, context);
            if (!requestUrl.equals("")) {
                ServerRequest sr = new ServerRequest();
                sr.requestMessage(requestUrl, new Json() {
                    @Override
                    public void getData(JSONObject jsonObject) {
                        // Every top-level JSON field becomes a string entry. A field that
                        // getString cannot read is stored as null.
                        Iterator<?> keys = jsonObject.keys();
                        Map<String, String> map = new HashMap<>();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String value = null;
                            try {
                                value = jsonObject.getString(key);
                            } catch (JSONException e) {
                                e.getMessage();
                            }
                            map.put(key, value);
                        }
                        buildNotification(map, context);
                    }

                }, request_timeout);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Reads the small icon resource from the application's manifest metadata. Returns 0 when the
     * metadata or key is missing.
     */
    private static int getIcon(Context context) {
        int resourceOfICon = 0;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // API 21 and above use push_notification_icon. Older versions prefer
            // push_notification_icon_old.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                resourceOfICon = bundle.getInt("push_notification_icon");
            else {
                try {
                    resourceOfICon = bundle.getInt("push_notification_icon_old");
                } catch (Exception ex) {
                    resourceOfICon = bundle.getInt("push_notification_icon");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return resourceOfICon;
    }

    /**
     * Saves the opt-out flags before sending the request, so the local state changes even if the
     * request never goes out. On the wire, "1" means unregistered.
     */
    public void disable_push(Context context) {
        try {
            if (context == null)
                return;
            SharedPreferences preferences = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("_enable_push", "0");
            editor.putString("_disable_push", "1");
            editor.putString("wisunregpush", "1");
            editor.commit();
            Map<String, String> disable_map = new HashMap<>();
            disable_map.put("wisunregpush", "1");
            String dis_link = createRequest("push", disable_map, context);
            sendRequest(dis_link);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Mirror of disable_push, where wisunregpush "2" means registered again.
     */
    public void enable_push(Context context) {
        try {
            if (context == null)
                return;
            SharedPreferences preferences = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("_enable_push", "1");
            editor.putString("_disable_push", "0");
            editor.putString("wisunregpush", "2");
            editor.commit();
            Map<String, String> enable_map = new HashMap<>();
            enable_map.put("wisunregpush", "2");
            String en_link = createRequest("push", enable_map, context);
            sendRequest(en_link);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    protected static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the platform's status_bar_height dimen. Returns 0 when the resource is not
            // found.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return result;
    }

    /**
     * Stretches a size smaller than the maximum to the given width/height ratio, then clamps it to
     * the maximum while keeping that ratio. For example, max 1000x800, size 300x200, ratio 2 gives
     * 300x150. A width of 1200 is clamped to 1000x500. Returns "0","0" if an exception occurs
     * before assignment, such as a null argument.
     */
    protected static Pair<String, String> finalMetrics(Integer maxWidth, Integer maxHeight, Integer width, Integer height, float ratio) {
        String w = "0", h = "0";
        try {
            if (width < maxWidth && height < maxHeight) {
                if ((float) width / height != ratio) {
                    if (width > height) {
                        // width greater
                        height = (int) ((float) width / ratio);
                    } else if (height >= width) {
                        // height greater
                        width = (int) (height * ratio);
                    }
                }
            }
            w = String.valueOf(width);
            h = String.valueOf(height);
            int temp = 0;
            if (Integer.parseInt(w) > maxWidth) {
                w = String.valueOf(maxWidth);
                temp = (int) (maxWidth / ratio);
                h = String.valueOf(temp);
            }
            // The height clamp runs after the width clamp and can shrink the width again, so the
            // height limit wins when both are exceeded.
            if (Integer.parseInt(h) > maxHeight) {
                h = String.valueOf(maxHeight);
                temp = (int) (maxHeight * ratio);
                w = String.valueOf(temp);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        Pair<String, String> pair = new Pair<>(w, h);
        return pair;
    }

    /**
     * Fires each registered listener whose tag ("ui_sb", "add_act", "add_lbl") is in the stored
     * set for this event. The stored set is read once, so one call can fire all three. The key is
     * removed once any listener has fired, so the event runs only once. If wis_cookie has not been
     * set, the error is caught and nothing happens.
     */
    public void createEvent(String eventname) {
        try {
            // getStringSet is given a non-null default, so this check always passes and a missing
            // event yields an empty set.
            if (wis_cookie.getStringSet("wiso.custom.events_" + eventname, new HashSet<String>()) != null) {
                Set<String> set = wis_cookie.getStringSet("wiso.custom.events_" + eventname, new HashSet<String>());
                if (customListener != null && set.contains("ui_sb")) {
                    customListener.onCustomEvent();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
                if (customActionListener != null && set.contains("add_act")) {
                    customActionListener.onCustomEventInAction();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
                if (customLabelListener != null && set.contains("add_lbl")) {
                    customLabelListener.onCustomEventInLabel();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    private static void createCustomEvent(String eventname) {
        try {
            if (wis_cookie.getStringSet("wiso.custom.events_" + eventname, new HashSet<String>()) != null) {
                Set<String> set = wis_cookie.getStringSet("wiso.custom.events_" + eventname, new HashSet<String>());
                if (customListener != null && set.contains("ui_sb")) {
                    customListener.onCustomEvent();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
                if (customActionListener != null && set.contains("add_act")) {
                    customActionListener.onCustomEventInAction();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
                if (customLabelListener != null && set.contains("add_lbl")) {
                    customLabelListener.onCustomEventInLabel();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Removes every stored custom-event entry, committing each removal separately.
     */
    private static void clearCustomActions() {
        try {
            if (wis_cookie != null) {
                Map<String, ?> cookies = wis_cookie.getAll();
                for (Iterator<? extends Map.Entry<String, ?>> iter = cookies.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, ?> c = iter.next();
                    if (c.getKey().startsWith("wiso.custom.events_"))
                        wis_cookie.edit().remove(c.getKey()).commit();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public void onChangeState(Activity activity)
    {
        try
        {
            if(imageLayoutView!=null && imageLayoutView.isShown())
            {
                dialog.dismiss();
                if(cat.equals("nt") || cat.equals("nts") || cat.equals("ntimg")) //new type
                {
                    ViewGroup parent=(ViewGroup)imageLayoutView.getParent();
                    parent.removeView(imageLayoutView);
                }
                closecounter++;
            }

            if(cat.equals("nth")) //new type
            {
                if(webview!=null && webview.isShown())
                {
                    ViewGroup parent=(ViewGroup)webview.getParent();
                    parent.removeView(webview);
                }
            }

        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    private static boolean hasInlineBanner(Activity activity, String selector)
    {
        boolean r_flg=false;
        try
        {
            ViewGroup cont;
            ViewGroup frame=null;
            cont = (ViewGroup) activity.getWindow().getDecorView();
            ArrayList viewlist = new ArrayList();
            viewlist = listOfSubview(cont, "", viewlist);
            String l_name = "FrameLayout";

            for (int i = 0; i < viewlist.size(); i++)
            {
                if (!selector.equals("") && viewlist.get(i).toString().contains(selector) && viewlist.get(i).toString().contains(l_name))
                {
                    frame = returnLayout(cont, "", new ArrayList<String>(), selector, l_name);
                    break;
                }
            }

            if (frame != null)
            {
                r_flg=true;
            }
            return r_flg;
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return r_flg;
    }


    private static String sanitize(String pagename)
    {
        try
        {
            Map<String,String> list = new HashMap<String,String>();
            list.put("Ä","A");
            list.put("ä","a");
            list.put("ß","ss");
            list.put("ç","c");
            list.put("Ç","C");
            list.put("ğ","g");
            list.put("Ğ","G");
            list.put("ş","s");
            list.put("Ş","S");
            list.put("ü","u");
            list.put("Ü","U");
            list.put("ı","i");
            list.put("İ","I");
            list.put("ö","o");
            list.put("Ö","O");

            for (Map.Entry<String,String> elm : list.entrySet())
            {
                String key = elm.getKey();
                String value = elm.getValue();
                pagename=pagename.replaceAll(key,value);
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return pagename;
    }

    public static void destroyAll()
    {
        try
        {
            if(timer!=null)
            {
                timer.cancel();
            }

            if(timer_close!=null)
            {
                timer_close.cancel();
            }

            if(orientationEventListener!=null)
            {
                orientationEventListener.disable();
            }

            if(queue!=null)
            {
                queue.cancelAll("Mivetra");
            }

        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    private static boolean hasUniqueCookie(String zbid,String clickid, String type,SharedPreferences preferences)
    {
        boolean hasflg=false;
        try
        {
            if(preferences.getString("wis_z_"+zbid+"_"+clickid,null)!=null && !type.equals(""))
            {
                if (preferences.getString("wis_z_" + zbid + "_" + clickid, null).contains(type))
                {
                    hasflg = true; // has
                }
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return hasflg;
    }

    private static void addUniqueCookie(String zbid,String clickid,Long timeout, String value,SharedPreferences preferences)
    {
        try
        {
            SharedPreferences.Editor prefedit = preferences.edit();
            String v = "";
            String fv = "";
            String[] arr;
            if(preferences.getString("wis_z_"+zbid+"_"+clickid,null)!=null)
            {
                v = preferences.getString("wis_z_" + zbid + "_" + clickid, null);
            }

            if (v.equals("")) //has not cookie
            {
                fv = value;
            }
            else
            {
                ///existing cookie
                if (v.contains(" "))
                {
                    arr = v.split(" ");
                    if (!v.contains(value))
                    {
                        fv = arr[0] + "," + value;
                    }
                    if (timeout == 0 && isNumeric(arr[1]))
                    {
                        timeout = Long.parseLong(arr[1]);
                    }
                }
            }

            if (!fv.equals(""))
            {
                prefedit.putString("wis_z_"+zbid+"_"+clickid, fv + " " + timeout);
                prefedit.commit();
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    private static void addActionUniqueCookie( String lzbid,String aid,SharedPreferences preferences)
    {
        Map<String, String>  lzbidmap=  _gcvp("wis_lzbid",preferences);
        Map<String, String>  clickmap=  _gcvp("wis_c_",preferences);
        Map<String, String>  impmap=  _gcvp("wis_i_",preferences);

        if(lzbid.equals("1")) //only last zbid
        {
            for (Map.Entry<String, String> entry : lzbidmap.entrySet())
            {
                addUniqueCookie(entry.getValue(), "1", 0L, "AC" + aid,preferences);
            }
        }
        else
        {
            for (Map.Entry<String, String> entry : clickmap.entrySet())
            {
                String zb_id = entry.getKey().replace("wis_c_", "");
                addUniqueCookie(zb_id, entry.getValue(), 0L, "AC" + aid,preferences);
            }
        }

        for (Map.Entry<String, String> imp : impmap.entrySet())
        {
            addUniqueCookie(imp.getValue(), "1", 0L, "AI" + aid,preferences);
        }
    }

    /* cookie values (first part) of keys starting with prefix */
    private static Map<String, String> _gcvp(String prefix,SharedPreferences preferences)
    {
        Map<String, String> cookie = new HashMap<String, String>();
        try
        {
            Map<String, ?> map = preferences.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet())
            {
                if (entry.getKey().startsWith(prefix))
                {
                    String[] arr;
                    if (entry.getValue().toString().contains(" "))
                    {
                        arr = entry.getValue().toString().split(" ");
                        cookie.put(entry.getKey(), arr[0]);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return cookie;

    }

    private static boolean isAllowedDomain(String domain,ArrayList<String> domainlist)
    {
        boolean aflg=false;
        if(domainlist==null || domainlist.size()==0) //any domain=allowed
        {
            aflg=true;
        }
        else
        {
            for(String d : domainlist)
            {
                if(d.equals(domain)) //validate
                {
                    aflg=true;
                    break;
                }
            }
        }
        return aflg;
    }

    private static String createHTMLContent(JSONObject object)
    {
        String html_tag = "<!DOCTYPE html><html lang=\"en\">";
        String html_close_tag = "</html>";
        String head_tag = "<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\"/>";
        String head_close_tag = "</head>";
        String body_tag = "<body>";
        String body_close_tag = "</body>";
        String style_tag = "<style>";
        String style_tag_close = "</style>";
        String csstag="<link rel=\"stylesheet\" type=\"text/css\" href=\"";
        String css_close_tag="\" />";
        String scripttag="<script type=\"text/javascript\" src=\"";
        String script_close_tag="\"></script>";

        String lf="";
        String ccss="";
        String ev="";
        String ev2="";
        String ev3="";
        String cbf="";
        String cap="";
        String zbid="";
        String[] files;
        zbid = tryCatch(zbid, "zbid", "",object);
        cap=tryCatch(cap,"cap","",object);
        lf =tryCatch(lf,"lf","",object);
        ccss=tryCatch(ccss,"ccss","",object);
        ev =tryCatch(ev,"ev","",object);
        ev2=tryCatch(ev2,"ev2","",object);
        ev3=tryCatch(ev3,"ev3","",object);
        cbf=tryCatch(cbf,"cbf","",object);


        head_tag=head_tag+"<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.12.4/jquery.min.js\"></script>";
        files=lf.split("\\|");


        for(String f:files)
        {
            if(f.contains("css"))
            {
                head_tag=head_tag+csstag+"https:"+f+css_close_tag;
            }
            else if(f.contains("js"))
            {
                head_tag=head_tag+scripttag+"https:"+f+script_close_tag;
            }
        }

        head_tag=head_tag+style_tag+ccss+style_tag_close;

        html_tag=html_tag+head_tag+head_close_tag+body_tag+cap;
        String eval_string="";
        if(ev.startsWith("function")) //functional eval
        {
            eval_string=eval_string+"eval("+ev+");";
        }
        else if(!ev.equals(""))
        {
            eval_string=eval_string+"eval(function(){"+ev+"}());";
        }

        if(ev2.startsWith("function")) //functional eval
        {
            eval_string=eval_string+"eval("+ev2+");";
        }
        else if(!ev2.equals(""))
        {
            eval_string=eval_string+"eval(function(){"+ev2+"}());";
        }

        if(ev3.startsWith("function")) //functional eval
        {
            eval_string=eval_string+"eval("+ev3+");";
        }
        else if(!ev3.equals(""))
        {
            eval_string=eval_string+"eval(function(){"+ev3+"}());";
        }

        if(cbf.startsWith("function"))
        {
            eval_string=eval_string+"("+cbf+"(banner_params));";
        }
        else if(!cbf.equals(""))
        {
            eval_string=eval_string+"(function(){"+cbf+"}(banner_params));";
        }
        html_tag=html_tag+"<script>var banner_params="+object.toString()+";var ev_func=function(){"+eval_string+"};ev_func();</script>"+body_close_tag;

        html_tag=html_tag+html_close_tag;
        html_tag=html_tag.trim();
        return html_tag;
    }

    public static String getDeviceName()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }
    private static String capitalize(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase=new StringBuilder();
        for (char c : arr)
        {
            if (capitalizeNext && Character.isLetter(c))
            {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            }
            else if (Character.isWhitespace(c))
            {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    protected static String hasInboxMessage(Context context,JSONObject object)
    {
        String result="none";
        try
        {
            if(!object.isNull("wisibxttl") && !object.isNull("zbid") && isNumeric(object.getString("wisibxttl")))
            {
                String message_id=object.getString("zbid");
                if(Integer.parseInt(object.getString("wisibxttl"))>0) //ttl > 0
                {
                    wis_messages = context.getSharedPreferences("wis_messages", Context.MODE_PRIVATE);
                    if(wis_messages.getString(message_id,null)==null) //write
                    {
                        result="write";
                    }
                    else if(!object.isNull("wisibxzbid") && wis_messages.getString(object.getString("wisibxzbid"),null)!=null) //override
                    {
                        result="write";
                    }
                }
                else
                {
                    result="delete";
                    WisInbox.deleteMessage(context,message_id); //check delete
                }
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return result;
    }

    protected static void setInboxMessage(Context context,String message)
    {
        WisInbox.setMessage(context, message);
    }

    protected static Bitmap roundCornerImage(Bitmap raw, float round)
    {
        int width = raw.getWidth();
        int height = raw.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#000000"));
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, round, round, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(raw, rect, rect, paint);
        return result;
    }

    protected static boolean isEnabledAppInbox(Context context)
    {
        boolean result=false;
        try
        {
            SharedPreferences wis = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            if(wis.getString("_enable_inbox","0").equals("1"))
            {
                result=true;
            }
        }
        catch (Exception ex)
        {
            result=false;
        }

        return result;
    }

    public static void enableAppInbox(Context context)
    {
        try
        {
            if (context==null)
            {
                return;
            }
            SharedPreferences preferences =context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("_enable_inbox", "1");
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    public static void disableAppInbox(Context context)
    {
        try
        {
            if (context==null)
            {
                return;
            }
            SharedPreferences preferences =context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("_enable_inbox", "0");
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    public static void setAppInboxHistorySize(Context context,int limit)
    {
        try
        {
            if (context==null)
            {
                return;
            }
            SharedPreferences preferences =context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("_inbox_history_size",String.valueOf(limit));
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    public static void setDefaultTimeout(Context context,int default_timeout)
    {
        try
        {
            if (context==null)
            {
                return;
            }
            SharedPreferences preferences =context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("_inbox_default_timeout",String.valueOf(default_timeout));
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    /* set close dimension */
    private static void setCloseDimensions(Button close, String cBtnTop, String cBtnBottom, String cBtnRight, String cBtnLeft, int closewidth, int closeheight, String w, String h)
    {
        int positionX = 0;
        int positionY = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        int left = 0;
        try
        {
            RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) close.getLayoutParams();

            if (!cBtnTop.equals("0") && isNumeric(cBtnTop)) //top
            {
                top = density(Integer.parseInt(cBtnTop), activity);
                if (top < 0)
                {
                    bottom = top;
                    positionY = 0;
                }
                else
                {
                    positionY = top;
                }
            }
            else if (!cBtnBottom.equals("0") && isNumeric(cBtnBottom))
            { //bottom
                bottom = density(Integer.parseInt(cBtnBottom), activity);
                positionY = Integer.parseInt(h) - bottom - closeheight;
            }
            else
            {
                positionY = 0;
            }


            if (!cBtnRight.equals("0") && isNumeric(cBtnRight))
            { //right
                right = density(Integer.parseInt(cBtnRight), activity);
                if (right < 0)
                {
                    positionX = (Integer.parseInt(w) - right) - closewidth;
                    left = right;
                }
                else
                {
                    positionX = (Integer.parseInt(w) - right) - closewidth;
                }
            }
            else if (!cBtnLeft.equals("0") && isNumeric(cBtnLeft))
            { //left
                left = density(Integer.parseInt(cBtnLeft), activity);
                if (left < 0)
                {
                    positionX = 0;
                }
                else
                {
                    positionX = left;
                }
            }
            else
            {
                positionX = Integer.parseInt(w) - closewidth;
            }


            if (!cBtnTop.equals("0") || !cBtnRight.equals("0") || !cBtnLeft.equals("0") || !cBtnBottom.equals("0"))
            {
                cParams.setMargins(positionX, positionY, 0, 0);
            }
            else //default
            {
                cParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                cParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cParams.setMargins(0, 15, 15, 0);
            }
            close.setLayoutParams(cParams);
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }


    private void getHuaweiToken(final Context context, final Map finalMap)
    {
        final String[] pushtoken = {""};
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    pushtoken[0] = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(pushtoken[0]))
                    {
                        editor.putString("wis_token", pushtoken[0]);
                        editor.putString("wissubstype", "13");
                        editor.commit();

                        if (wis_cookie.getString("_enable_push",null)!=null && wis_cookie.getString("_enable_push",null).equals("1"))
                        {
                            String reqpush = createRequest("push", finalMap, context);
                            if (!reqpush.equals(""))
                            {
                                sendRequest(reqpush);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.v("mivetra_log", "getToken failed, " + e);
                }
            }
        }.start();
    }

    private void getFirebaseToken(final Context context, final Map finalMap)
    {
        try
        {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful())
                            {
                                return;
                            }

                            // Get Instance ID token
                            String token = task.getResult().getToken();

                            editor.putString("wis_token", token);
                            editor.putString("wissubstype", "4");
                            editor.commit();

                            if (wis_cookie.getString("_enable_push",null)!=null && wis_cookie.getString("_enable_push",null).equals("1"))
                            {

                                String reqpush = createRequest("push", finalMap, context);
                                if (!reqpush.equals(""))
                                {
                                    sendRequest(reqpush);
                                }
                            }

                        }
                    });
        } catch (Exception ex)
        {
            ex.getMessage();
        }
    }
}
