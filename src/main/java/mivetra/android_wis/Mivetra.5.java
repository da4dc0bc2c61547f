package mivetra.android_wis;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class Mivetra {
    protected static String _cstto = "1440"; // Default time out for click for cookies
    /**
     * This is the default impression cookie timeout in minutes.
     */
    protected static String _csttoi = "60";
    protected static SharedPreferences wis_cookie = null;
    protected static SharedPreferences.Editor editor = null;
    /**
     * This multiplier converts the minute-based timeouts to seconds.
     */
    protected static Integer second = 60;
    /**
     * This is read once, when the class loads, and never refreshed, so every expiry and the "r"
     * value are counted from that moment in epoch seconds.
     */
    protected static Long current_time = new Date().getTime() / 1000;
    protected static String _runi = "";
    protected static String _runv = "";
    private static Dialog dialog;
    private static View imageLayoutView;
    static int closecounter = 0;
    private static Timer timer_close = null;

    protected static String createLink(Map<String, String> hash, String link) {
        try {
            for (Map.Entry<String, String> entry : hash.entrySet()) {
                // Keys starting with "_" are internal and are left out, except _spid and _spiid.
                // An empty map returns link unchanged.
                if (entry.getKey().startsWith("_") == false) {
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

            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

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
                if (!(cws_map.get("wiscmmtyp") == null && cws_map.get("wiscmmid") == null)) {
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
            if (stc.equals("1") || sckie.equals("1") || sckie.equals("true") || sckie.equals((String.valueOf(1)))) {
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

    /////////// WisItem ekleme
    private static int _adetailmaxbyte = 13000;
    private static String _adetaildecimalchar = ".";
    private static List<String> adetail = new ArrayList<String>();
    private static List<String> adetail2 = new ArrayList<String>();

    public boolean addItem(String productId, String quantity, String price, String category, String title) {
        boolean res = true;
        try {
            // The decimal character is replaced literally, not as a regular expression
            quantity = quantity.replaceAll("[^0-9\\\\" + _adetaildecimalchar + "]", "").replace(_adetaildecimalchar, ".");
            price = price.replaceAll("[^0-9\\\\" + _adetaildecimalchar + "]", "").replace(_adetaildecimalchar, ".");
            // A price or quantity left empty or non-numeric becomes "0".
            if (price.equals("") || !isNumeric(price)) {
                price = "0";
            }
            if (quantity.equals("") || !isNumeric(quantity)) {
                quantity = "0";
            }
            String aitem_string = "{" + "\"id\":" + "\"" + productId + "\"" + "," + "\"prc\":" + "\"" + price + "\""
                    + "," + "\"qnt\":" + "\"" + quantity + "\"" + "," + "\"cat\":" + "\"" + category + "\"" + "," +
                    "\"ttl\":" + "\"" + title + "\"" + "}";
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
            if (adetail2.size() > 0) {
                for (String ai : adetail2) {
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
}
