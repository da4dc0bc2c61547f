package mivetra.android_wis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import mivetra.android_wis.request.RequestQueue;
import mivetra.android_wis.request.toolbox.Volley;

public class Mivetra{

    protected static ArrayList<String> allowedDomains = null;

    protected static String _cstto = "1440";
    protected static String _csttoi = "60";

    protected static SharedPreferences wis_cookie = null;
    protected static SharedPreferences.Editor editor = null;

    protected static String s = "";
    protected static Integer second = 60;
    protected static Long current_time = new Date().getTime()/1000;

    protected static String _runc = "";

    public interface PushClickCallback {
        void onSuccess(Uri appLinkData);
        void onError();
    }

    protected static Map<String, String> parametermap = null;

    private static Dialog dialog;
    private static View imageLayoutView;
    private static View webview;
    static int closecounter = 0;
    protected static RequestQueue queue = null;

    public interface PushClickCallbackv2 {
        void onSuccess(Uri appLinkData, Bundle extras);
        void onError();
    }

    public void saveTestParameters(Activity activity, Uri appLinkData, Bundle extras){
        Uri data = appLinkData;
        Bundle bundle = extras;
        try{
            if(activity == null)
                return;
            if(queue == null)
                queue = Volley.newRequestQueue(activity);
            SharedPreferences params = activity.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor xeditor = params.edit();
            Map<String, String> parameters = new HashMap<String, String>();

            if(data != null && data.getEncodedQuery() != null){
                String query = data.getEncodedQuery().toString();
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

            if(bundle != null){
                JSONObject object = new JSONObject();
                if(bundle.getString("zbidapp") != null){
                    appid = bundle.getString("zbidapp");
                    map.put("appid", appid);
                    try {
                        object.put("appid", appid);
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(bundle.getString("zbidclid") != null){
                    clid = bundle.getString("zbidclid");
                    map.put("clickid", clid);
                    try{
                        object.put("clickid", clid);
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(bundle.getString("zbidn") != null){
                    map.put("n", bundle.getString("zbidn"));
                    try {
                        object.put("n", bundle.getString("zbidn"));
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(bundle.getString("zbidcn") != null){
                    map.put("cn", bundle.getString("zbidcn"));
                    try {
                        object.put("cn", bundle.getString("zbidcn"));
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(bundle.getString("zbidcln") != null){
                    map.put("clickname", bundle.getString("zbidcln"));
                    try {
                        object.put("clickname", bundle.getString("zbidcln"));
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                if(bundle.getString("zbidappn") != null){
                    map.put("appname", bundle.getString("zbidappn"));
                    try {
                        object.put("appname", bundle.getString("zbidappn"));
                    }catch (JSONException ex){
                        ex.getMessage();
                    }
                }

                try {
                    object.put("clcend", _cstto);
                }catch (JSONException ex){
                    ex.getMessage();
                }


                if(bundle.getString("zbid") != null){

                    zbid = bundle.getString("zbid");
                    xeditor.putString("wis_lzbid" + appid, clid + " " + _cstto);
                    xeditor.putString("wis_c_" + zbid, zbid + ":" + clid + " " + _cstto);
                    xeditor.commit();

                    if(params.getString("_s", null) != null){
                        map.put("s", params.getString("_s", null).toString());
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

            editor.putString(dup + n, v + " " + current_time);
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

            editor.putString(dup + n, v + " " + current_time);
            editor.commit();
        }catch (Exception a){
            a.getMessage();
        }
    }

    protected static void setClickCookie(Activity activity, JSONObject object, SharedPreferences.Editor editor, View bannerView){
        try {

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
            int ptmp = 0;
            ptmp = density(40, activity);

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
                        activity.startActivity(intent);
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
            cBtnClr = tryCatch(bc, "cBtnClr", "#fff", object);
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
                    Integer wctmp = 0;

                    wctmp = density(20, activity);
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

                    webview.getSettings();

                    final String finalBc = bc;
                    web.setOnTouchListener(new View.OnTouchListener() {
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
                    String activityname = activity.getClass().getName();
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

}
