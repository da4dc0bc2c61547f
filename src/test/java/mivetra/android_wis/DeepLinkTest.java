/*
 * Robolectric tests for trackDeepLink. They cover a push click carried in a notification's extras,
 * preview and campaign parameters inside a link, and a push preview request. Results are read from
 * the mock server's requests, the wis_defaults preferences and the callbacks handed in.
 */
package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends TrackingServerTest {

    @Test
    public void aPushClickIsTrackedAndHandedToTheApp() throws Exception {
        Activity activity = tracked();
        Mivetra._runc = "onCallback";
        Bundle extras = new Bundle();
        // The extras zbid, zbidapp and zbidclid go out as the query values zbid, appid and
        // clickid.
        extras.putString("zbid", "31");
        extras.putString("zbidapp", "2");
        extras.putString("zbidclid", "4");
        List<Object> answers = new ArrayList<>();

        Uri link = Uri.parse("shop://product/1");
        new Mivetra(baseUrl(), "42", "0").trackDeepLink(activity, link, extras, new Mivetra.PushClickCallbackv2() {
            @Override
            public void onSuccess(Uri appLinkData, Bundle bundle) {
                answers.add(appLinkData);
                answers.add(bundle);
            }

            @Override
            public void onError() {
                answers.add("error");
            }
        });

        HttpUrl click = server.takeRequest().getRequestUrl();
        assertEquals("/t.php", click.encodedPath());
        assertEquals("c", click.queryParameter("a"));
        assertEquals("31", click.queryParameter("zbid"));
        assertEquals("2", click.queryParameter("appid"));
        assertEquals("4", click.queryParameter("clickid"));
        assertEquals("[onCallback 31]", ScrollActivity.CALLS.toString());
        // The v2 callback receives the very Uri and Bundle objects that were passed in.
        assertSame(link, answers.get(0));
        assertSame(extras, answers.get(1));
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        // The click cookie is zbid:clickid with an expiry 1440 × 60 = 86400 seconds after
        // current_time. Because this is app 2, wis_lzbid2 is set as well.
        assertEquals("31:4 " + (Mivetra.current_time + 1440 * 60), prefs.getString("wis_c_31", null));
        assertEquals("31 " + (Mivetra.current_time + 1440 * 60), prefs.getString("wis_lzbid2", null));
    }

    @Test
    public void previewParametersNeedTheHashAndUtmValuesAreKept() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        Activity activity = startActivity();
        Map<String, String> params = new HashMap<>();
        // _enable_hash sets the value that a preview link's wishash must match.
        params.put("_enable_hash", "s3cret");
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        mivetra.execute(activity, params);
        server.takeRequest();
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        List<Uri> links = new ArrayList<>();
        Mivetra.PushClickCallback callback = new Mivetra.PushClickCallback() {
            @Override
            public void onSuccess(Uri appLinkData) {
                links.add(appLinkData);
            }

            @Override
            public void onError() {
            }
        };

        // With a wishash that does not match, wistest is not stored.
        mivetra.trackDeepLink(activity, Uri.parse("shop://x?mivetra=preview&wishash=wrong&wistest=1"), null, callback);
        assertNull(prefs.getString("wistest", null));
        mivetra.trackDeepLink(activity, Uri.parse("shop://x?mivetra=preview&wishash=s3cret&wistest=1&companyid=42"), null, callback);
        assertEquals("1", prefs.getString("wistest", null));
        // Both links reach the callback, whether or not their preview values were taken.
        assertEquals(2, links.size());

        // The overload without a callback still stores utm_ values and wisparam.
        mivetra.trackDeepLink(activity, Uri.parse("shop://x?utm_source=mail&wisparam=abc"), null);
        assertEquals("mail", prefs.getString("utm_source", null));
        assertEquals("abc", prefs.getString("wisparam", null));

        // later requests carry them, and the test flag for this site
        server.enqueue(new MockResponse().setBody("[]"));
        mivetra.execute(activity, new HashMap<String, String>());
        HttpUrl visit = server.takeRequest().getRequestUrl();
        assertEquals("mail", visit.queryParameter("utm_source"));
        assertEquals("abc", visit.queryParameter("wisparam"));
        assertEquals("1", visit.queryParameter("wistest"));
    }

    @Test
    public void aPushPreviewLinkAsksTheServerToSendIt() throws Exception {
        Activity activity = tracked();
        // The stored token is what the preview request sends as endpoint.
        activity.getSharedPreferences("wis_defaults", 0).edit().putString("wis_token", "tok").commit();
        new Mivetra(baseUrl(), "42", "0").trackDeepLink(activity,
                Uri.parse("shop://x?wis_p_preview=1&hash=h1&sid=s1&nid=n1"), null);
        // wis_p_preview makes trackDeepLink call sendnot.php with preview 2 and the link's nid
        // instead of tracking a click.
        HttpUrl preview = server.takeRequest().getRequestUrl();
        assertEquals("/platform/sendnot.php", preview.encodedPath());
        assertEquals("2", preview.queryParameter("preview"));
        assertEquals("n1", preview.queryParameter("nid"));
        assertEquals("tok", preview.queryParameter("endpoint"));
    }
}
