/*
 * Robolectric tests for banners shown by the ui_sb command. Each test builds the banner JSON by
 * hand or sends it in a server answer. It then checks the dialog or view that appears, the track
 * requests at the mock server and the wis_defaults records. Banners open through the static
 * Mivetra.ui_sb, so settings on Mivetra statics, or on any Mivetra instance, carry over to them.
 * Display happens later, so checks that something appears use waitFor, while checks that nothing
 * appears wait a fixed time first.
 */
package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends TrackingServerTest {

    /**
     * Shows a banner straight from a JSON string, with no server round trip.
     */
    private static void show(Activity activity, String params) throws Exception {
        Mivetra.ui_sb(activity, new JSONObject(params));
    }

    /**
     * Counts every dialog Robolectric saw shown in this test, including those dismissed since, so
     * the counts in these tests only grow.
     */
    private static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Lets pending banner timers run out, then tells how many dialogs were shown. */
    private static int shownAfterSettling() throws Exception {
        // Waits a fixed 300 ms rather than for a condition, because callers expect a count that
        // must not rise. Each pass runs waitFor once and then sleeps 20 ms.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            waitFor(() -> true);
            Thread.sleep(20);
        }
        return shown();
    }

    @Test
    public void aBannerCommandShowsItsDialogAndCountsTheClick() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"function\":\"ui_sb\",\"params\":{\"bsc\":\"imgtxt\",\"uvp\":\"p\",\"zbid\":\"7\","
                + "\"zid\":\"3\",\"cap\":\"Summer sale\",\"sub\":\"All shoes -20%\",\"btx\":\"Show me\",\"xtx\":\"Later\"}}]"));
        Activity activity = startActivity();
        new Mivetra(baseUrl(), "42", "0").execute(activity, new HashMap<String, String>());
        // The first request is the visit itself; the banner's view track comes after it.
        server.takeRequest();

        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Summer sale", ((TextView) dialog.findViewById(R.id.wiscapTxt)).getText().toString());
        assertEquals("All shoes -20%", ((TextView) dialog.findViewById(R.id.wissubTxt)).getText().toString());
        assertEquals("Later", ((Button) dialog.findViewById(R.id.wisxBtn)).getText().toString());
        // Showing the banner sends a view track, action v, for zbid 7.
        HttpUrl view = server.takeRequest().getRequestUrl();
        assertEquals("/t.php", view.encodedPath());
        assertEquals("v", view.queryParameter("a"));
        assertEquals("7", view.queryParameter("zbid"));
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // Zone 3 now records zbid 7 as the banner seen there.
        assertTrue(prefs.getString("wis_i_3", "").startsWith("7 "));

        // The ok button dismisses the dialog and writes the click cookie wis_c_7 with a count of
        // 1. It also makes 7 the last clicked banner and sends a click track.
        dialog.findViewById(R.id.wisokBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getString("wis_c_7", "").startsWith("1 "));
        assertTrue(prefs.getString("wis_lzbid", "").startsWith("7 "));
        HttpUrl click = server.takeRequest().getRequestUrl();
        assertEquals("c", click.queryParameter("a"));
        assertEquals("7", click.queryParameter("zbid"));
    }

    @Test
    public void showCapsCookiesAndGroupsHoldBannersBack() throws Exception {
        Activity activity = tracked();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // uvp u with shCnt 1 allows one show per user, so the second try is held back and
        // usercount_7 stays at 1.
        String oncePerUser = "{\"bsc\":\"img\",\"uvp\":\"u\",\"shCnt\":\"1\",\"zbid\":\"7\"}";
        show(activity, oncePerUser);
        assertTrue(waitFor(() -> shown() == 1));
        show(activity, oncePerUser);
        assertEquals("1", prefs.getString("usercount_7", null));

        // a banner already clicked, with rafc, stays away
        prefs.edit().putString("wis_c_8", "1 9999999999").commit();
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"8\",\"rafc\":\"1\"}");
        // one per visit for "w"
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"w\",\"shCnt\":\"5\",\"zbid\":\"9\"}");
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"w\",\"shCnt\":\"5\",\"zbid\":\"10\"}");
        // one per group with soo
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"11\",\"soo\":\"1\",\"gn\":\"spring\"}");
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"12\",\"soo\":\"1\",\"gn\":\"spring\"}");

        // Only banners 7, 9 and 11 appear. Held back are 8 (already clicked, with rafc set), 10 (a
        // second once-per-visit banner) and 12 (a second banner in group spring).
        assertEquals(3, shownAfterSettling());
        // After the visit's one show, visitflag reads false.
        assertEquals("false", prefs.getString("visitflag", null));
    }

    @Test
    public void eachKindTakesItsPlace() throws Exception {
        Activity activity = tracked();
        // svc loads the address in c10 into a web view inside the dialog.
        show(activity, "{\"bsc\":\"svc\",\"uvp\":\"p\",\"zbid\":\"1\",\"c10\":\"https://shop.example/promo\"}");
        assertTrue(waitFor(() -> shown() == 1));
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.wiswebview);
        assertEquals("https://shop.example/promo", shadowOf(web).getLastLoadedUrl());
        // a link that no app opens leaves the app running
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("nothing:here")));
        shadowOf(activity.getApplication()).checkActivities(false);

        // a bar is attached to the activity itself
        show(activity, "{\"bsc\":\"bc\",\"uvp\":\"p\",\"zbid\":\"2\"}");
        assertTrue(waitFor(() -> activity.findViewById(R.id.wisimageView2) != null));

        // cs shows nothing, but still sends its view
        show(activity, "{\"bsc\":\"cs\",\"uvp\":\"p\",\"zbid\":\"3\"}");
        // Only the svc dialog counts, since bc is not a dialog and cs shows nothing.
        assertEquals(1, shownAfterSettling());
        // Skips the view tracks of banners 1 and 2 to reach the one from cs.
        server.takeRequest();
        server.takeRequest();
        assertEquals("3", server.takeRequest().getRequestUrl().queryParameter("zbid"));
    }

    @Test
    public void cancelCloseAndAutoCloseDismissWithoutAClick() throws Exception {
        Activity activity = tracked();
        // xtx adds a cancel button, which dismisses the dialog without a click cookie.
        show(activity, "{\"bsc\":\"imgtxt\",\"uvp\":\"p\",\"zbid\":\"1\",\"btx\":\"Go\",\"xtx\":\"No\"}");
        assertTrue(waitFor(() -> shown() == 1));
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.wisxBtn).performClick();
        assertFalse(first.isShowing());

        show(activity, "{\"bsc\":\"imgtxt\",\"uvp\":\"p\",\"zbid\":\"2\",\"btx\":\"Go\"}");
        assertTrue(waitFor(() -> shown() == 2));
        Dialog second = ShadowDialog.getLatestDialog();
        // The close button likewise dismisses without a click.
        second.findViewById(R.id.wiscloseBtn).performClick();
        assertFalse(second.isShowing());

        // clsde makes the dialog close by itself, so the test waits for it to go.
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"3\",\"clsde\":\"1\"}");
        assertTrue(waitFor(() -> shown() == 3));
        Dialog third = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !third.isShowing()));

        // the app tells of a change of state, such as a rotation: the banner goes
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"4\"}");
        assertTrue(waitFor(() -> shown() == 4));
        new Mivetra(baseUrl(), "42", "0").onChangeState(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // No dismissal wrote a click cookie, and only the four views were tracked.
        assertNull(prefs.getString("wis_c_1", null));
        assertNull(prefs.getString("wis_c_2", null));
        assertEquals(4, drainRequests());
    }

    @Test
    public void aClickOpensUappOutsideTheAppOrInTheWebLayer() throws Exception {
        Activity activity = tracked();
        // Registers an app for the shop scheme so that the uapp link has somewhere to go.
        ComponentName shop = new ComponentName("com.shop", "com.shop.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(shop);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("shop");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(shop, filter);

        show(activity, "{\"bsc\":\"imgtxt\",\"uvp\":\"p\",\"zbid\":\"1\",\"btx\":\"Go\",\"uapp\":\"shop://offer/1\"}");
        assertTrue(waitFor(() -> shown() == 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.wisokBtn).performClick();
        // A uapp link that an app handles is started as an intent whose data is the link.
        assertEquals("shop://offer/1", shadowOf(activity).getNextStartedActivity().getDataString());

        // The allowed domains outlive this instance, since the banners below go through the static
        // ui_sb.
        new Mivetra(baseUrl(), "42", "0").setAllowedDomains(new ArrayList<>(Arrays.asList("shop.example")));
        // An https uapp on an allowed host opens in a web layer inside the activity, not in
        // another app.
        show(activity, "{\"bsc\":\"imgtxt\",\"uvp\":\"p\",\"zbid\":\"2\",\"btx\":\"Go\",\"uapp\":\"https://shop.example/offer\"}");
        assertTrue(waitFor(() -> shown() == 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.wisokBtn).performClick();
        WebView layer = activity.findViewById(R.id.wiswebview);
        assertEquals("https://shop.example/offer", shadowOf(layer).getLastLoadedUrl());
        // the close button gets its icon; a touch on the page or a link that no app opens leaves
        // the app running
        assertTrue(activity.findViewById(R.id.wisweb_close).getBackground() instanceof VectorDrawableCompat);
        long now = SystemClock.uptimeMillis();
        ((View) layer.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(layer).getWebViewClient().shouldOverrideUrlLoading(layer, request("nothing:here")));
        shadowOf(activity.getApplication()).checkActivities(false);
        // The close button removes the whole layer, web view included.
        activity.findViewById(R.id.wisweb_close).performClick();
        assertNull(activity.findViewById(R.id.wiswebview));

        // a host outside the allowed domains is not loaded
        show(activity, "{\"bsc\":\"imgtxt\",\"uvp\":\"p\",\"zbid\":\"3\",\"btx\":\"Go\",\"uapp\":\"https://evil.example/\"}");
        assertTrue(waitFor(() -> shown() == 3));
        ShadowDialog.getLatestDialog().findViewById(R.id.wisokBtn).performClick();
        // The layer still appears, but its web view never loads the host that is not allowed.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.wiswebview)).getLastLoadedUrl());
    }

    @Test
    public void scrollingTheActivityFiresTheScrollTriggers() throws Exception {
        Activity activity = tracked();
        // Each trigger gets its own banner whose zbid and zone id equal its index, so
        // wis_i_<index> shows which trigger fired.
        String[] triggers = {"SCROLLSTART", "PAGEHALF", "PAGEEND", "PAGEDOWNUP", "PAGESTART"};
        for (int i = 0; i < triggers.length; i++) {
            show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"" + i + "\",\"zid\":\"" + i + "\",\"shEvn\":\"" + triggers[i] + "\"}");
        }
        ScrollView scroll = findScrollView(activity.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        // The scroll begins with a touch down, as a finger scroll would.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // The largest scroll offset is the content bottom minus the visible height; for example,
        // content 2000 px high in an 800 px view gives 1200.
        int end = scroll.getChildAt(0).getBottom() - scroll.getHeight();

        // A small 20 px scroll fires only SCROLLSTART.
        scrollTo(scroll, 20);
        assertTrue(waitFor(() -> prefs.contains("wis_i_0")));
        assertFalse(prefs.contains("wis_i_1"));
        // Reaching half of the largest offset fires PAGEHALF but not yet PAGEEND.
        scrollTo(scroll, end / 2);
        assertTrue(waitFor(() -> prefs.contains("wis_i_1")));
        assertFalse(prefs.contains("wis_i_2"));
        scrollTo(scroll, end);
        assertTrue(waitFor(() -> prefs.contains("wis_i_2")));
        assertFalse(prefs.contains("wis_i_3"));
        // Going back to the top after scrolling down fires both PAGEDOWNUP and PAGESTART.
        scrollTo(scroll, 0);
        assertTrue(waitFor(() -> prefs.contains("wis_i_3") && prefs.contains("wis_i_4")));
    }

    @Test
    public void aShakePageLeavesTheNextPagesScrollTriggers() throws Exception {
        // Clears the static listener so that the wait below sees the one this page registers.
        Mivetra.shakeListener = null;
        server.enqueue(new MockResponse().setBody("[{\"function\":\"ui_sb\",\"params\":"
                + "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"5\",\"shEvn\":\"SHAKE\"}}]"));
        new Mivetra(baseUrl(), "42", "0").execute(startActivity(), new HashMap<String, String>());
        assertTrue(waitFor(() -> Mivetra.shakeListener != null));

        // Same reset for the page-half listener of the second page.
        Mivetra.pageHalfwayDownListener = null;
        server.enqueue(new MockResponse().setBody("[{\"function\":\"ui_sb\",\"params\":"
                + "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"6\",\"shEvn\":\"PAGEHALF\"}}]"));
        Activity activity = startActivity();
        new Mivetra(baseUrl(), "42", "0").execute(activity, new HashMap<String, String>());
        assertTrue(waitFor(() -> Mivetra.pageHalfwayDownListener != null));
        ScrollView scroll = findScrollView(activity.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scrollTo(scroll, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // Only the PAGEHALF banner shows; the shake listener left by the first page does not block
        // the second page's scroll trigger.
        assertTrue(waitFor(() -> shown() == 1));
    }

    private static WebResourceRequest request(String url) {
        // A minimal main-frame GET with a user gesture, which is all shouldOverrideUrlLoading is
        // given here.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void anImpressionOnlyCommissionSendsItsOwnDelay() throws Exception {
        Activity activity = tracked();
        // The view goes out as action w and carries the i-prefixed commission values, so the delay
        // is 9, not vwiscmmdelay's 3.
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"1\",\"cws\":\"1\",\"iwiscmmtyp\":\"2\",\"iwiscmmid\":\"5\","
                + "\"iwiscmmdelay\":\"9\",\"vwiscmmdelay\":\"3\"}");
        assertTrue(waitFor(() -> shown() == 1));
        HttpUrl view = server.takeRequest().getRequestUrl();
        assertEquals("w", view.queryParameter("a"));
        assertEquals("2", view.queryParameter("wiscmmtyp"));
        assertEquals("9", view.queryParameter("wiscmmdelay"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void slideInsMakeRoomForTheCloseButtonAndHtmlKeepsItsHeight() throws Exception {
        Activity activity = tracked();
        show(activity, "{\"bsc\":\"nsbc\",\"bc\":\"nts\",\"uvp\":\"p\",\"zbid\":\"1\",\"cBtn\":\"1\",\"cBtnBottom\":\"-10\"}");
        assertTrue(waitFor(() -> activity.findViewById(R.id.wisHiddenImg) != null));
        View slideIn = (View) activity.findViewById(R.id.wisHiddenImg).getParent();
        // 260 px is 130 dp at this density.
        assertEquals(260, slideIn.getLayoutParams().height);

        show(activity, "{\"bsc\":\"nhbc\",\"bc\":\"nth\",\"uvp\":\"p\",\"zbid\":\"2\",\"w\":\"100\",\"h\":\"100\"}");
        assertTrue(waitFor(() -> activity.findViewById(R.id.wiswebview) != null));
        View html = (View) activity.findViewById(R.id.wiswebview).getParent();
        // The html banner keeps its h of 100 dp, which is 200 px here.
        assertEquals(200, html.getLayoutParams().height);
    }

    @Test
    public void onlyTheLatestBannerFollowsTheOrientation() throws Exception {
        Activity activity = tracked();
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // With an orientation set, each shown banner listens to the accelerometer. The second
        // banner takes over from the first, so only one listener stays registered.
        Mivetra.allowedOrientation = "1";
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"1\"}");
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"2\"}");
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // destroyAll unregisters that last listener too.
        Mivetra.destroyAll();
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    /**
     * Depth-first search that returns the first ScrollView in child order, or null when the tree
     * has none.
     */
    private static ScrollView findScrollView(View view) {
        if (view instanceof ScrollView) {
            return (ScrollView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ScrollView found = findScrollView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void scrollTo(ScrollView scroll, int y) {
        scroll.scrollTo(0, y);
        // as the view root does on its next frame
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void shakingTheDeviceFiresTheShakeTrigger() throws Exception {
        Activity activity = tracked();
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"5\",\"shEvn\":\"SHAKE\"}");

        // This reading has a size of about 9.9 m/s², close to gravity alone, and is not taken as a
        // shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1f, 9.8f, 0.5f}).build());
        assertEquals(0, shownAfterSettling());
        // This reading is about 14.3 m/s² (the square root of 36 + 144 + 25), which counts as a
        // shake and shows the banner.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {6f, 12f, 5f}).build());
        assertTrue(waitFor(() -> shown() == 1));
    }

    @Test
    public void customEventsAndImpressionsFireTheirBanners() throws Exception {
        Activity activity = tracked();
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        // A custom event banner waits for createEvent with the name that follows the wiso.custom.
        // prefix; any other name leaves it hidden.
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"1\",\"shEvn\":\"CUSTOMEVENT\",\"evn\":\"wiso.custom.promo\"}");
        mivetra.createEvent("other");
        assertEquals(0, shownAfterSettling());
        mivetra.createEvent("promo");
        assertTrue(waitFor(() -> shown() == 1));

        // a banner that follows the impression of banner 2
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"3\",\"shEvn\":\"CUSTOMEVENT\",\"evn\":\"wiso.custom.wis_impression_2\"}");
        // Showing banner 2 raises wiso.custom.wis_impression_2, which also shows banner 3, for
        // three dialogs in all.
        show(activity, "{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"2\"}");
        assertTrue(waitFor(() -> shown() == 3));
    }
}
