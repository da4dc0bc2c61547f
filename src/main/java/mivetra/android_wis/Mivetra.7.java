package mivetra.android_wis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class Mivetra {

    // properties
    protected static Long current_time = (new Date().getTime() / 1000);

    protected static String eventname = ""; // Event name
    private static boolean eventflg = false;

    /**
     * Minutes; multiplied by second to get seconds.
     */
    protected static String _cstto = "1440";
    protected static SharedPreferences wis_cookie = null;
    protected static SharedPreferences.Editor editor = null;
    protected static Integer second = 60;
    /**
     * These strings are parsed in eventCalled only when isNumeric accepts them; otherwise the
     * defaults there apply.
     */
    protected static String s_top = "10";
    protected static String s_btm = "0";
    protected static String s_end = "10";
    protected static String shkthr = "3";

    protected static shake shakeListener;

    protected static pageStart pageStartListener;
    protected static pageDownUp pageDownUpListener;
    protected static pageHalfwayDown pageHalfwayDownListener;
    protected static pageEnd pageEndListener;

    protected static scrollStart scrollStartListener;

    protected static Activity activity = null;

    static int closecounter = 0;


    protected static void eventCalled(Activity baseact) {

        try {
            // listeners are registered only once
            if (eventflg == false) {
                // The flag is set before any registration work and is never cleared in this class.
                // A call that throws later still blocks every further call.
                eventflg = true;
            } else if (eventflg == true) {
                return;
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            baseact.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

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
                    int distance1 = 0;

                    Boolean flag1 = false;
                    Boolean flag2 = false;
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

                        distance1 = scrollView.getScrollY()- distance1;

                        if (scrollView.getScrollY() >= (maxScrollableSize - finalSense_bottom)) {
                            flag1 = true;
                        }

                        if (flag1  && scrollView.getScrollY() <= finalSense_top) {
                            flag2 = true;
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
                        if (flag1 && flag2 && pagedownupcounter < 1 && pageDownUpListener != null) {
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
                    // each touch adds the same listener object again. Returning false leaves the
                    // touch for the scroll view itself to handle. This replaces any touch listener
                    // already set on that view.
                    scrollView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            ViewTreeObserver observer = scrollView.getViewTreeObserver();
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
            Class<?> x = Class.forName(act.getPackageName() + "." + className);
            Method y = x.getMethod(functionName, String.class);
            // Exceptions from the invoked method arrive wrapped in InvocationTargetException and
            // are dropped. Runtime exceptions from lookup or construction reach the caller.
            y.invoke(x.newInstance(), para);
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
            Class<?> x = Class.forName(act.getPackageName() + "." + className);
            Method y = x.getMethod(functionName, List.class);
            y.invoke(x.newInstance(), para);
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
            // The first public constructor, in unspecified order, is called with no arguments. One
            // taking parameters throws IllegalArgumentException, and a class with no public
            // constructor throws ArrayIndexOutOfBoundsException; neither is caught here.
            Constructor<?> cons = c.getConstructors()[0];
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
                & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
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

    private static Dialog dialog;
    private static View imageLayoutView;
    protected static void onConfigChanged(final Activity act, final String function_name, final JSONObject result, final Bitmap bm) {
        OrientationEventListener orientationEventListener;
        try {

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
                        if (vg.getChildAt(i).isScrollContainer() == true)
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

            if (clcend.equals("") == false && isNumeric(clcend)) {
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

            if (clcend.equals("") == false && isNumeric(clcend)) {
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
            // The timestamp is the class-load time, not the send time.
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


}
