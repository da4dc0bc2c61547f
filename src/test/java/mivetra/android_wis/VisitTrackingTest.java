package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitTrackingTest extends TrackingServerTest {

    @Test
    public void executeSendsTheVisitAndRunsTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "[{\"function\":\"_sc\",\"params\":{\"n\":\"seen\",\"v\":\"yes\"}}]"));
        Activity activity = startActivity();
        Map<String, String> params = new HashMap<>();
        params.put("p", "home");

        new Mivetra(baseUrl(), "42", "0").execute(activity, params);
        assertTrue(Mivetra.isWis_success());

        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().startsWith("/d.php?"));
        assertEquals("42", request.getRequestUrl().queryParameter("s"));
        assertEquals("1", request.getRequestUrl().queryParameter("vc"));
        assertEquals("1", request.getRequestUrl().queryParameter("pvc"));
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        assertTrue(waitFor(() -> prefs.getString("seen", null) != null));
        assertTrue(prefs.getString("seen", "").startsWith("yes"));
    }
}
