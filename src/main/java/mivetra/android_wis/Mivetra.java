package mivetra.android_wis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import mivetra.android_wis.request.RequestQueue;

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
     * Captured once when the class loads, in epoch seconds. Every "r" parameter and every expiry
     * below is measured from this moment, not from the time of the call.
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
    protected static RequestQueue queue = null;
    protected static String allowedOrientation = "0";
    private static Context context = null;
    private static String _groupname = "";
    private static List<String> adetail = new ArrayList<String>();
    private static List<String> adetail2 = new ArrayList<String>();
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
            String id = "";
            String lzbid = "";
            String n = "";
            String e = "PAGEVIEW";
            String ce = "";
            String v = "1";
            String lv = "";
            String to = "";
            String lto = "";
            String st = "";
            String pt = "";
            String uvpi = "";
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
            final Integer[] eventcounter = {0};
            long[] counttime = {0};
            final long[] ctmp = {0};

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
                final long finalTimeout1 = timeout;
                setListener(new scrollStart() {
                    @Override
                    public void onScrollStartEvent() {
                        checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
                    }
                });
            } else if (e.equals("PAGEDOWNUP")) {
                final long finalTimeout2 = timeout;
                setListener(new pageDownUp() {
                    @Override
                    public void onPageDownUpEvent() {
                        checkAction(finalE,finalDi,finalPt,finalV,finalId,finalTo,finalLv,finalTimeout,base_act,wis_cookie,activity,object);
                    }
                });
            } else if (e.equals("SHAKE")) {
                // SHAKE also records its name in eventname, which no other event type sets here.
                eventname = "SHAKE";
                final long finalTimeout3 = timeout;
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
                    set = wis_cookie.getStringSet("wiso.custom.events_" + evnarr[evnarr.length - 1], new HashSet<String>());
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

}
