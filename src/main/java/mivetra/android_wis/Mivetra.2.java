package mivetra.android_wis;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import androidx.annotation.Nullable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import org.json.JSONObject;

import mivetra.android_wis.request.DefaultRetryPolicy;
import mivetra.android_wis.request.RequestQueue;
import mivetra.android_wis.request.Response;
import mivetra.android_wis.request.VolleyError;
import mivetra.android_wis.request.toolbox.StringRequest;

/**
 * All state is static and shared. wis_cookie, editor, queue and activity must be set before these
 * methods are called. Times are in seconds since the epoch, and second turns minute values into
 * seconds.
 */
public class Mivetra {
    protected static Map<String, Map<String, String>> allowedFunctions = null;
    protected static String eventname = "";
    protected static SharedPreferences wis_cookie = null;
    protected static SharedPreferences.Editor editor = null;
    protected static Integer second = 60;
    /**
     * Computed once when the class loads.
     */
    protected static Long current_time = new Date().getTime() / 1000L;
    protected static Activity activity = null;
    protected static String _runa = "";
    protected static String _runar = "";
    protected static Map<String, String> parametermap = null;
    protected static int request_timeout = 0;
    protected static RequestQueue queue = null;

    /**
     * Builds the optional track link, then either checks a PAGEVIEW label at once or registers a
     * listener that checks the label when its event fires.
     */
    protected static void add_lbl(final JSONObject object) {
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
                // current_time is the static value set when the class loaded; it is not refreshed
                // here.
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
            final Integer[] eventcounter = {0};
            final long[] counttime = {0};
            final long[] ctmp = {0};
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
                        set = (wis_cookie.getStringSet("wiso.custom.events_" + evnarr[evnarr.length - 1], new HashSet<String>()));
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

    protected interface customLabel {
        void onCustomEventInLabel();
    }

    //to check action and send request when it is true
    protected static void checkAction(String e, String di, String pt, String v, String id, String to, String lv, long time, String link, SharedPreferences label, Activity activity, JSONObject object) {
        try {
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
                        // Stored as "count time" in seconds, using the static current_time rather
                        // than the clock at this call.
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
                        // count becomes 3, at 1400 it resets to 0 and this event is not counted.
                        ctmp[0] = (long) (counttime[0] + (Integer.valueOf(to) * second));
                        if (ctmp[0] > current_time) {
                            eventcounter[0]++;
                            actedt.putString("eventcounter_" + e, String.valueOf(eventcounter[0]) + " " + current_time);
                            actedt.commit();
                        } else {
                            eventcounter[0] = 0;
                            actedt.putString("eventcounter_" + e, String.valueOf(eventcounter[0]) + " " + current_time);
                            actedt.commit();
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

            StringRequest stringRequest = new StringRequest(0, req_link, new Response.Listener<String>() {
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

    /**
     * Callback types passed to setListener, one per event kind in add_lbl.
     */
    protected interface pageEnd {
        void onPageendEvent();
    }

    protected interface scrollStart {
        void onScrollStartEvent();
    }

    protected interface pageDownUp {
        void onPageDownUpEvent();
    }

    protected interface shake {
        void onShakeEvent();
    }

    protected interface pageHalfwayDown {
        void onPageHalfwayDown();
    }

    protected interface pageStart {
        void onPageStart();
    }
}
