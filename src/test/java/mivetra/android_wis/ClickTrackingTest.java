/*
 * Robolectric tests for Mivetra's click paths: track, _clink, saveClickEvent, saveClickCookie and
 * szbid. Each is given a small JSON object. It is judged by the click request it sends, if any,
 * and by the record it writes to wis_defaults, which is a value followed by an expiry in seconds.
 */
package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import okhttp3.HttpUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickTrackingTest extends TrackingServerTest {

    @Test
    public void clicksAndEventsAreTrackedAndRemembered() throws Exception {
        Activity activity = tracked();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // Zone 3's last seen banner, 9, is sent with the click as vzbid.
        prefs.edit().putString("wis_i_3", "9 9999999999").commit();
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");

        // the app has run for long since the visit: the click is timed from now
        Mivetra.current_time = 1000L;
        // bvw marks the click as coming from a bulk view, sent as wiscfrom=bulkview.
        mivetra.track(new JSONObject("{\"zbid\":\"5\",\"di\":\"d1\",\"bvw\":\"1\"}"));
        HttpUrl track = server.takeRequest().getRequestUrl();
        // r must lie within a minute of the real clock, not near current_time's 1000.
        assertTrue(Long.parseLong(track.queryParameter("r")) >= System.currentTimeMillis() / 1000 - 60);
        assertEquals("/t.php", track.encodedPath());
        assertEquals("c", track.queryParameter("a"));
        assertEquals("5", track.queryParameter("zbid"));
        assertEquals("9", track.queryParameter("vzbid"));
        assertEquals("bulkview", track.queryParameter("wiscfrom"));

        // The click id 2 goes into the record key wis_z_6_2.
        Mivetra._clink(new JSONObject("{\"zbid\":\"6\",\"clickid\":\"2\"}"));
        assertEquals("6", server.takeRequest().getRequestUrl().queryParameter("zbid"));
        assertTrue(prefs.getString("wis_z_6_2", "").startsWith("C "));

        // appid 2 stores the last clicked banner under wis_lzbid2, apart from wis_lzbid.
        Mivetra.saveClickEvent(new JSONObject("{\"zbid\":\"7\",\"appid\":\"2\"}"));
        assertEquals("7", server.takeRequest().getRequestUrl().queryParameter("zbid"));
        assertTrue(prefs.getString("wis_c_7", "").startsWith("1 "));
        assertTrue(prefs.getString("wis_lzbid2", "").startsWith("7 "));

        // With _runc empty, the app method named in the run object is the one called.
        Mivetra._runc = "";
        Mivetra.saveClickCookie(new JSONObject("{\"zbid\":\"8\",\"run\":{\"runc_function\":\"onCallback\"}}"));
        assertTrue(prefs.getString("wis_c_8", "").startsWith("1 "));
        // Here wis_lzbid holds only the id, with no expiry after it.
        assertEquals("8", prefs.getString("wis_lzbid", null));
        assertEquals("[onCallback 8]", ScrollActivity.CALLS.toString());

        mivetra.szbid(new JSONObject("{\"zbid\":\"9\",\"clcend\":\"1\"}"));
        // The expiry is the second space-separated part; a clcend of 1 puts it 60 seconds after
        // current_time.
        long expiry = Long.parseLong(prefs.getString("wis_c_9", "").split(" ")[1]);
        assertEquals(60, expiry - Mivetra.current_time);
        // saveClickCookie and szbid send nothing
        assertEquals(0, drainRequests());
    }

    @Test
    public void aClickCookieIsNotWrittenWhenTurnedOffOrAlreadyThere() throws Exception {
        Activity activity = tracked();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        // A cckie of 0 keeps szbid from writing the click cookie.
        mivetra.szbid(new JSONObject("{\"zbid\":\"1\",\"cckie\":\"0\"}"));
        assertFalse(prefs.contains("wis_c_1"));

        // An existing wis_z record is left untouched; without a clickid, the key ends in _1.
        prefs.edit().putString("wis_z_2_1", "I,V,C 9999999999").commit();
        Mivetra._clink(new JSONObject("{\"zbid\":\"2\"}"));
        assertEquals("I,V,C 9999999999", prefs.getString("wis_z_2_1", null));
        // The string false turns the cookie off just as 0 does.
        Mivetra._clink(new JSONObject("{\"zbid\":\"3\",\"cckie\":\"false\"}"));
        assertNull(prefs.getString("wis_z_3_1", null));
    }
}
