package mivetra.android_wis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import mivetra.android_wis.request.RequestQueue;
import mivetra.android_wis.request.Response;
import mivetra.android_wis.request.VolleyError;
import mivetra.android_wis.request.toolbox.ImageRequest;

public class Mivetra {

    /**
     * Static state shared by every Mivetra instance. wis_cookie, editor, activity and queue
     * must be set before the tracking methods do anything useful.
     */
    protected static String eventname = "";
    protected static SharedPreferences wis_cookie = null;
    protected static SharedPreferences.Editor editor = null;
    protected static String _cburl = "//wis.mivetra.com/";
    protected static String s = "";

    protected static Long current_time = new Date().getTime() / 1000;

    protected static Activity activity = null;
    protected static Map<String, String> parametermap = null;
    static ArrayList<String> listOfContent = new ArrayList<String>();
    protected static RequestQueue queue = null;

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
    protected interface pageHalfwayDown{
        void onPageHalfwayDown();
    }
    protected interface pageStart{
        void onPageStart();
    }
    protected interface custom{
        void onCustomEvent();
    }

    /**
     * Sends a track request built from paramdict. zbid and bvw default to "0", and di and at
     * default to "". Any exception is swallowed and nothing is sent.
     */
    public void track(JSONObject paramdict){
        try{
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
            // current_time is fixed once when the class loads, in seconds (for example, 1234567 ms
            // becomes 1234). Every request in the process therefore sends the same r.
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
                    set = wis_cookie.getStringSet("wiso.custom.events_"+evnarr[evnarr.length - 1], new HashSet<String>());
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
            GoogleApiAvailability e = GoogleApiAvailability.getInstance();
            int resultCode = e.isGooglePlayServicesAvailable(context);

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

            wisover = String.valueOf("2.1.0");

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
                    context.MODE_PRIVATE);
            wis.edit();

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
}
