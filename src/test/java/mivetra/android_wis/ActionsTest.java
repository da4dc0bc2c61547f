/*
 * Robolectric tests for actions and labels. Each test drives Mivetra directly or through a server
 * answer, then checks three things: the wis_defaults preferences, the track requests that reach
 * the mock server, and the callbacks recorded in ScrollActivity.CALLS. add_action and add_label
 * take the same arguments. The first is i to add or d to remove. The rest are the kind, the label
 * value, the id, a window in minutes and an event limit.
 */
package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest extends TrackingServerTest {

    @Test
    public void anActionSetsItsLabelTracksAndCallsTheApp() throws Exception {
        Activity activity = tracked();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // Seeds banner 7 as the last clicked one and banner 9 as the last seen in zone 3. The
        // second number is a time far ahead, so both stay in force and show up below as zbid and
        // vzbid.
        prefs.edit().putString("wis_lzbid", "7 9999999999").putString("wis_i_3", "9 9999999999").commit();
        // Names the app method that an added action calls with its id. Being static, it stays set
        // until something resets it.
        Mivetra._runa = "onCallback";

        assertTrue(new Mivetra(baseUrl(), "42", "0").add_action("i", "v", "gold", "55", "0", ""));

        assertTrue(prefs.getString("wis_l_55", "").startsWith("gold "));
        HttpUrl track = server.takeRequest().getRequestUrl();
        assertEquals("/t.php", track.encodedPath());
        assertEquals("a", track.queryParameter("a"));
        assertEquals("55", track.queryParameter("aid"));
        // The clicked banner goes out as 7:1, and each banner involved gets its own wis_z_<zbid>_1
        // record.
        assertEquals("7:1", track.queryParameter("zbid"));
        assertEquals("9", track.queryParameter("vzbid"));
        assertEquals("AC55 0", prefs.getString("wis_z_7_1", null));
        assertEquals("AI55 0", prefs.getString("wis_z_9_1", null));
        // The app method named in _runa was called with the action id 55.
        assertEquals("[onCallback 55]", ScrollActivity.CALLS.toString());
    }

    @Test
    public void labelsAreSetAtOnceOrAfterEnoughEventsAndRemoved() throws Exception {
        Activity activity = tracked();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");

        mivetra.add_label("i", "v", "silver", "1", "0", "");
        assertTrue(prefs.getString("wis_l_1", "").startsWith("silver "));

        // two events within ten minutes set label 2
        mivetra.add_label("i", "c", "gold", "2", "10", "2");
        assertNull(prefs.getString("wis_l_2", null));
        mivetra.add_label("i", "c", "gold", "2", "10", "2");
        assertTrue(prefs.getString("wis_l_2", "").startsWith("gold "));

        // after the window the count starts again
        mivetra.add_label("i", "c", "bronze", "3", "10", "2");
        // Backdates the counter so that its one event lies outside the ten-minute window. The next
        // event then counts as the first again, not the second.
        prefs.edit().putString("eventcounter_PAGEVIEW", "1 1000").commit();
        mivetra.add_label("i", "c", "bronze", "3", "10", "2");
        assertNull(prefs.getString("wis_l_3", null));

        // a limit of one is met by the first event
        prefs.edit().remove("eventcounter_PAGEVIEW").commit();
        mivetra.add_label("i", "c", "first", "4", "10", "1");
        assertTrue(prefs.getString("wis_l_4", "").startsWith("first "));

        mivetra.add_label("d", "v", "", "1", "0", "");
        assertNull(prefs.getString("wis_l_1", null));
        // labels 1, 2 and 4 set, label 1 removed: four track requests
        assertEquals(4, drainRequests());
    }

    @Test
    public void removingAnActionCallsTheRemovalCallbackEvenWithoutALabel() throws Exception {
        Activity activity = tracked();
        // _runar names the app method that a removal calls, separate from _runa.
        Mivetra._runar = "onOther";
        new Mivetra(baseUrl(), "42", "0").add_action("d", "v", "", "8", "0", "");
        assertEquals("[onOther 8]", ScrollActivity.CALLS.toString());
        // Removing an action that had no label sends no track request and writes nothing.
        assertEquals(0, drainRequests());
        assertFalse(activity.getSharedPreferences("wis_defaults", 0).contains("wis_l_8"));
    }

    @Test
    public void anActionOfTheAnswerCallsTheApp() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"function\":\"add_act\",\"params\":"
                + "{\"id\":\"6\",\"di\":\"i\",\"pt\":\"v\",\"v\":\"vip\",\"lto\":\"60\"}}]"));
        Activity activity = startActivity();
        Map<String, String> params = new HashMap<>();
        // Here the callback name comes in through the execute parameters rather than the static
        // field.
        params.put("_runa", "onCallback");
        new Mivetra(baseUrl(), "42", "0").execute(activity, params);
        // The server answer is handled asynchronously, so the test waits for the call.
        assertTrue(waitFor(() -> !ScrollActivity.CALLS.isEmpty()));
        assertEquals("[onCallback 6]", ScrollActivity.CALLS.toString());
    }

    @Test
    public void commandsOfTheAnswerWaitForTheirCustomEvent() throws Exception {
        server.enqueue(new MockResponse().setBody("["
                + "{\"function\":\"add_act\",\"params\":{\"id\":\"4\",\"di\":\"i\",\"pt\":\"v\",\"v\":\"vip\",\"lto\":\"60\","
                + "\"e\":\"CUSTOMEVENT\",\"ce\":\"wiso.custom.buy\"}},"
                + "{\"function\":\"add_lbl\",\"params\":{\"id\":\"5\",\"di\":\"i\",\"pt\":\"v\",\"v\":\"buyer\",\"lto\":\"60\","
                + "\"e\":\"CUSTOMEVENT\",\"ce\":\"wiso.custom.buy\"}}]"));
        Activity activity = startActivity();
        Map<String, String> params = new HashMap<>();
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        mivetra.execute(activity, params);
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // Both commands are parked under a key built from the custom event name until that event
        // happens. Until then, neither label is set.
        assertTrue(waitFor(() -> prefs.contains("wiso.custom.events_buy")));
        assertNull(prefs.getString("wis_l_4", null));

        // createEvent runs the parked commands at once, so both labels are there without waiting.
        mivetra.createEvent("buy");
        assertTrue(prefs.getString("wis_l_4", "").startsWith("vip "));
        assertTrue(prefs.getString("wis_l_5", "").startsWith("buyer "));
    }
}
