package mivetra.android_wis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;

import mivetra.android_wis.request.DefaultRetryPolicy;
import mivetra.android_wis.request.RequestQueue;
import mivetra.android_wis.request.Response;
import mivetra.android_wis.request.VolleyError;
import mivetra.android_wis.request.toolbox.Volley;

public class Mivetra{

    /**
     * True once this call has queued its tracking request, and reset at the start of every call.
     */
    public static boolean wis_success;

    protected static String _cstto = "1440";

    protected static String _csttoi = "60";
    protected static SharedPreferences wis_cookie = null;
    protected static SharedPreferences wis_messages = null;

    protected static SharedPreferences.Editor editor = null;

    protected static String _cburl = "//stats.example/";

    protected static String s = "";

    protected static String sscookie = "0";

    /**
     * Seconds per minute, used to turn _vto into seconds.
     */
    protected static Integer second = 60;

    protected static String s_top = "10";

    protected static String s_btm = "0";

    protected static String s_end = "10";

    protected static String shkthr = "3";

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

    protected static Map<String, String> parametermap = null;

    private static boolean eventflg = false;

    static int closecounter = 0;

    protected static int request_timeout = 0;

    protected static RequestQueue queue = null;

    protected static String allowedOrientation = "0";

    private static String _groupname = "";

    private static List<String> adetail = new ArrayList<>();

    private static List<String> adetail2 = new ArrayList<>();

    private static String _adetaildecimalchar = ".";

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
            adetail2.clear();
            adetail2.addAll(adetail);
            adetail.clear();
            _groupname = "";
            // Per-call flags are reset first, so wis_success stays false whenever this call
            // returns early or throws.
            eventflg = false;
            wis_success = false;
            closecounter = 0;
            if(context == null)
            {

            }
            else if(context != null)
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
                    // Mode 0 is private to the app.
                    wis_cookie = context.getSharedPreferences("wis_defaults", 0);
                    wis_messages = context.getSharedPreferences("wis_messages", 0);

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

                    if(activity != null)
                    {
                        activity.getClass().getName();
                    }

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
                        wis_vc_long = Long.parseLong("1");
                        wis_pvc_long = Long.parseLong("1");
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
                        editor.putString("uids", String.valueOf(uid));
                        editor.putString("uids", String.valueOf(uids));
                        editor.putString("vt", String.valueOf(wis_vt_long));
                        editor.putString("fvt", String.valueOf(wis_vt_long));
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

                        // Method 0 is GET
                        CustomRequest cRequest=new CustomRequest(0, request_link, null, new Response.Listener<JSONArray>()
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
}
