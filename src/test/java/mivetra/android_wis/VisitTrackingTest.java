/*
 * Checks the visit request that execute() sends to /d.php and the state it keeps in wis_defaults.
 * That state covers visit and page counters, the first-visit time and user id, settings passed as
 * underscore parameters, queued items and the install referrer. Server answers are JSON arrays of
 * functions that execute() runs when the answer is delivered, so tests that check their effect
 * poll with waitFor.
 */
package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitTrackingTest extends TrackingServerTest {

    @Test
    public void executeSendsTheVisitAndRunsTheAnswer() throws Exception {
        // _sc sets the cookie seen; _sl stores its n under a wis_ prefix, here for t 10 minutes.
        server.enqueue(new MockResponse().setBody("[{\"function\":\"_sc\",\"params\":{\"n\":\"seen\",\"v\":\"yes\"}},"
                + "{\"function\":\"_sl\",\"params\":{\"n\":\"label\",\"v\":\"gold\",\"dup\":true,\"t\":\"10\"}}]"));
        Activity activity = startActivity();
        Map<String, String> params = new HashMap<>();
        params.put("p", "home");

        new Mivetra(baseUrl(), "42", "0").execute(activity, params);
        assertTrue(Mivetra.isWis_success());

        RecordedRequest request = server.takeRequest();
        HttpUrl url = request.getRequestUrl();
        assertEquals("/d.php", url.encodedPath());
        assertEquals("42", url.queryParameter("s"));
        // A first run counts visit 1 and page 1 and sends ftu 1 for the first-time user; p passes
        // through as given.
        assertEquals("1", url.queryParameter("vc"));
        assertEquals("1", url.queryParameter("pvc"));
        assertEquals("1", url.queryParameter("ftu"));
        assertEquals("home", url.queryParameter("p"));
        assertEquals("Android", url.queryParameter("os"));
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // uids starts with the stored uid followed by a pipe.
        assertTrue(url.queryParameter("uids").startsWith(prefs.getString("uid", null) + "|"));
        assertTrue(waitFor(() -> prefs.getString("wis_label", null) != null));
        assertTrue(prefs.getString("seen", "").startsWith("yes "));
        // t 10 gives 10 × 60 = 600 seconds after Mivetra.current_time.
        assertEquals("gold " + (Mivetra.current_time + 600), prefs.getString("wis_label", ""));
    }

    @Test
    public void visitsAndPagesAreCountedAndTheFirstVisitTimeKept() throws Exception {
        Activity activity = startActivity();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("[]"));
        }

        // Three executes, each answered by one of the empty arrays queued above.
        mivetra.execute(activity, new HashMap<String, String>());
        String uid = prefs.getString("uid", null);
        assertEquals("1", prefs.getString("ftu", null));

        // a second page of the same visit
        mivetra.execute(activity, new HashMap<String, String>());
        assertEquals("1", prefs.getString("vc", null));
        assertEquals("2", prefs.getString("pvc", null));
        // On the second page ftu is removed, because it marks only the first page of the first
        // visit.
        assertNull(prefs.getString("ftu", null));

        // an hour later, past the 30 minutes of _vto: a new visit
        long now = System.currentTimeMillis() / 1000;
        // vt is set to an hour ago, past the 30 minutes, and fvt to 1000 to see that it survives.
        prefs.edit().putString("vt", String.valueOf(now - 3600)).putString("fvt", "1000").commit();
        mivetra.execute(activity, new HashMap<String, String>());
        assertEquals("2", prefs.getString("vc", null));
        assertEquals("1", prefs.getString("pvc", null));
        assertEquals("1000", prefs.getString("fvt", null));
        assertEquals(uid, prefs.getString("uid", null));
        assertTrue(prefs.getString("uids", null).startsWith(uid + "|1000|"));
        // The new visit keeps the old vt as wis_vstp, keeps uid and fvt, and builds uids as
        // uid|fvt|….
        assertEquals(String.valueOf(now - 3600), prefs.getString("wis_vstp", null));

        // Volley may deliver the three requests in any order
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Two requests belong to the first visit and one to the second, so sorted they give 1,
            // 1, 2.
            counts.add(server.takeRequest().getRequestUrl().queryParameter("vc"));
        }
        Collections.sort(counts);
        assertEquals("[1, 1, 2]", counts.toString());
    }

    @Test
    public void settingsFromParametersStayOrResetByTheirRule() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        server.enqueue(new MockResponse().setBody("[]"));
        Activity activity = startActivity();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        Map<String, String> params = new HashMap<>();
        params.put("_enable_push", "1");
        params.put("_enable_hash", "1");
        params.put("_status_bar", "0");
        params.put("_utm_source", "src");
        params.put("_secureonly", "1");
        // The site id site-42 is stored as _s 42, and the base URL as _cburl.
        Mivetra mivetra = new Mivetra(baseUrl(), "site-42", "0");
        mivetra.execute(activity, params);
        assertEquals("42", prefs.getString("_s", null));
        assertEquals(baseUrl(), prefs.getString("_cburl", null));
        assertEquals("1", prefs.getString("_secureonly", null));

        // push, hash and status bar keep what was stored; the utm names fall back to defaults
        mivetra.execute(activity, new HashMap<String, String>());
        assertEquals("1", prefs.getString("_enable_push", null));
        assertEquals("1", prefs.getString("_enable_hash", null));
        assertEquals("0", prefs.getString("_status_bar", null));
        assertEquals("utm_source", prefs.getString("_utm_source", null));
        // Whichever request comes first, the underscore settings are not sent as query parameters.
        assertFalse(server.takeRequest().getPath().contains("_enable_push"));
    }

    @Test
    public void itemsGoOutWithTheNextVisitOnly() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        server.enqueue(new MockResponse().setBody("[]"));
        Activity activity = startActivity();
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        assertTrue(mivetra.addItem("p1", "2", "9.90 EUR", "shoes", "Red shoe"));
        // A quantity of 0 drops the item, so only p1 and p3 go out.
        mivetra.addItem("p2", "0", "5", "shoes", "dropped: no quantity");
        mivetra.addItem("p3", "1", "5", "hats", "Hat \"Sun\"");
        mivetra.execute(activity, new HashMap<String, String>());

        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals(2, url.queryParameterValues("adetail[]").size());
        // prc keeps only the number from "9.90 EUR", and the fields come in the order id, prc,
        // qnt, cat, ttl.
        assertEquals("{\"id\":\"p1\",\"prc\":\"9.90\",\"qnt\":\"2\",\"cat\":\"shoes\",\"ttl\":\"Red shoe\"}",
                url.queryParameterValues("adetail[]").get(0));
        // Quotes in the title survive as valid JSON.
        assertEquals("Hat \"Sun\"", new JSONObject(url.queryParameterValues("adetail[]").get(1)).getString("ttl"));

        mivetra.execute(activity, new HashMap<String, String>());
        // The items were sent once and are not sent again with the second visit.
        assertTrue(server.takeRequest().getRequestUrl().queryParameterValues("adetail[]").isEmpty());
    }

    @Test
    public void theInstallReferrerGoesOutWithLaterRequests() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        Activity activity = startActivity();
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_medium=cpc");
        // as Android delivers it: to the receiver that the library's manifest names
        ResolveInfo receiver = activity.getPackageManager().queryBroadcastReceivers(referral, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(activity, referral);
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // The receiver stores the raw referrer string in wis_referral.
        assertEquals("utm_source=store&utm_medium=cpc", prefs.getString("wis_referral", null));

        new Mivetra(baseUrl(), "42", "0").execute(activity, new HashMap<String, String>());
        HttpUrl url = server.takeRequest().getRequestUrl();
        // The next execute() splits the referrer into its utm pairs and sends each as its own
        // query parameter.
        assertEquals("store", url.queryParameter("utm_source"));
        assertEquals("cpc", url.queryParameter("utm_medium"));
    }
}
