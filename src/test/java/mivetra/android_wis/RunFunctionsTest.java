/*
 * Checks the run functions that a ui_sb banner carries, the WisUtil cookie helpers they call, and
 * the allowedFunctions gate on app callbacks. Cookies are stored in wis_defaults as "value
 * expiry", with 0 for no expiry, and callbacks are recorded in ScrollActivity.CALLS.
 */
package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RunFunctionsTest extends TrackingServerTest {

    @Test
    public void runFunctionsCallWisUtilOnImpressionAndTheAppOnClick() throws Exception {
        Activity activity = tracked();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        prefs.edit().putString("clicks", "4 0").commit();
        Mivetra.ui_sb(activity, new JSONObject("{\"bsc\":\"imgtxt\",\"uvp\":\"p\",\"zbid\":\"7\",\"btx\":\"Go\",\"run\":{\"functions\":["
                + "{\"type\":\"I\",\"name\":\"sc\",\"class\":\"wis\",\"param\":{\"cookie_name\":\"seen\",\"cookie_value\":\"yes\",\"cookie_timeout\":\"10\"}},"
                + "{\"type\":\"C\",\"name\":\"onCallback\",\"class\":\"mivetra.android_wis.TrackingServerTest$ScrollActivity\"},"
                + "{\"type\":\"C\",\"name\":\"ic\",\"class\":\"wis\",\"param\":{\"cookie_name\":\"clicks\",\"cookie_timeout\":\"0\"}}]}}"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        // sc stored seen with an expiry taken from its cookie_timeout; gc hands back only the
        // value part.
        assertTrue(prefs.getString("seen", "").startsWith("yes "));
        assertEquals("yes", new WisUtil(activity).gc(new JSONObject("{\"cookie_name\":\"seen\"}")));
        // Before the click, neither C function has run.
        assertEquals("4 0", prefs.getString("clicks", null));
        assertTrue(ScrollActivity.CALLS.isEmpty());

        // The click runs both C functions. ic raises clicks from 4 to 5 and keeps expiry 0 because
        // its cookie_timeout is 0, and onCallback logs zbid 7.
        ShadowDialog.getLatestDialog().findViewById(R.id.wisokBtn).performClick();
        assertEquals("5 0", prefs.getString("clicks", null));
        assertEquals("[onCallback 7]", ScrollActivity.CALLS.toString());
    }

    @Test
    public void cookiesWithoutATimeoutAreKeptAndANewCounterStartsAtOne() throws Exception {
        Activity activity = tracked();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        WisUtil util = new WisUtil(activity);
        util.sc(new JSONObject("{\"cookie_name\":\"plain\",\"cookie_value\":\"on\"}"));
        assertEquals("on 0", prefs.getString("plain", null));
        // ic on a missing cookie starts at 1, so two calls give 2.
        util.ic(new JSONObject("{\"cookie_name\":\"visits\"}"));
        util.ic(new JSONObject("{\"cookie_name\":\"visits\"}"));
        assertEquals("2 0", prefs.getString("visits", null));

        // the expiry counts from the call, however long the app has run
        ReflectionHelpers.setStaticField(WisUtil.class, "ctime", 1000L);
        // Expiry is the current time plus 10 × 60 = 600 seconds, so cookie_timeout counts in
        // minutes.
        util.sc(new JSONObject("{\"cookie_name\":\"timed\",\"cookie_value\":\"on\",\"cookie_timeout\":\"10\"}"));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Long.parseLong(prefs.getString("timed", "").split(" ")[1]) >= now + 600);
    }

    @Test
    public void allowedFunctionsGateTheAppCallbacks() throws Exception {
        tracked();
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        Map<String, Map<String, String>> allowed = new HashMap<>();
        // The outer key is the class name as the run functions give it and the inner key the
        // function name; "*" allows any function of the class.
        allowed.put("TrackingServerTest$ScrollActivity", new HashMap<>());
        allowed.get("TrackingServerTest$ScrollActivity").put("onCallback", "1");
        mivetra.setAllowedFunctions(allowed);

        // _runa names the function that add_action calls, and the fourth argument shows up as the
        // number in CALLS. onOther is blocked at first and onCallback is allowed; once "*" is
        // added, onOther passes too.
        Mivetra._runa = "onOther";
        mivetra.add_action("i", "v", "x", "1", "0", "");
        Mivetra._runa = "onCallback";
        mivetra.add_action("i", "v", "x", "2", "0", "");
        allowed.get("TrackingServerTest$ScrollActivity").put("*", "1");
        Mivetra._runa = "onOther";
        mivetra.add_action("i", "v", "x", "3", "0", "");
        assertEquals("[onCallback 2, onOther 3]", ScrollActivity.CALLS.toString());
    }

    @Test
    public void utilitiesTellTheUserAndDeviceAndStopPendingBanners() throws Exception {
        Activity activity = tracked();
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        assertEquals(activity.getSharedPreferences("wis_defaults", 0).getString("uid", null), mivetra.getuid(activity));
        String device = Mivetra.getDeviceName();
        assertTrue(device, Character.isUpperCase(device.charAt(0)));

        // The banner is still pending when destroyAll runs. Sleeping 1.3 s and then running the
        // looper gives any delayed show its chance before the dialogs are counted.
        Mivetra.ui_sb(activity, new JSONObject("{\"bsc\":\"img\",\"uvp\":\"p\",\"zbid\":\"1\",\"stde\":\"1\"}"));
        Mivetra.destroyAll();
        Thread.sleep(1300);
        waitFor(() -> true);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
