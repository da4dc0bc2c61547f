/*
 * Base for the Robolectric tests. Each test gets its own MockWebServer on a free loopback port.
 * Mivetra's static state is reset before each test and its Volley queue is stopped after. Helpers
 * start a ScrollActivity, run a first execute() and drive the main looper. A helper that triggers
 * a request also takes it, so the next takeRequest in the test sees the request the test itself
 * caused.
 */
package mivetra.android_wis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Plays the tracking server on 127.0.0.1 and starts activities as an app does.
 */
public abstract class TrackingServerTest {
    protected MockWebServer server;

    /** An app screen whose content scrolls, for the scroll triggers, with callbacks to call. */
    public static class ScrollActivity extends Activity {
        /**
         * Static, so it outlives any one activity; startServer clears it for each test.
         */
        static final List<String> CALLS = new ArrayList<>();

        public void onCallback(JSONObject params) {
            // Logs the method name with the id, or with the zbid when there is no id.
            CALLS.add("onCallback " + params.optString("id", params.optString("zbid")));
        }

        public void onOther(JSONObject params) {
            CALLS.add("onOther " + params.optString("id", params.optString("zbid")));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ScrollView scroll = new ScrollView(this);
            TextView text = new TextView(this);
            // 20000 pixels of text make the ScrollView actually scroll.
            text.setHeight(20000);
            text.setText("content");
            scroll.addView(text);
            setContentView(scroll);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port, which baseUrl reads back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // the library keeps its state in static fields, as in one app process
        Mivetra.queue = null;
        Mivetra.wis_cookie = null;
        Mivetra.parametermap = null;
        Mivetra.eventname = "";
        Mivetra.allowedDomains = null;
        Mivetra.allowedFunctions = null;
        Mivetra.allowedOrientation = "0";
        // Clears the names that the run-function callbacks read, so one test's choice does not
        // reach the next.
        Mivetra._runa = Mivetra._runar = Mivetra._runc = Mivetra._runi = Mivetra._runv = "";
        ScrollActivity.CALLS.clear();
    }

    @After
    public void stopServer() throws Exception {
        // Null when nothing in the test created a queue.
        if (Mivetra.queue != null) {
            Mivetra.queue.stop();
        }
        server.shutdown();
    }

    /** Takes the requests that reach the server until none comes for half a second. */
    protected int drainRequests() throws Exception {
        int count = 0;
        // Each wait lasts up to 500 ms, so the call returns only after half a second with no
        // request.
        while (server.takeRequest(500, TimeUnit.MILLISECONDS) != null) {
            count++;
        }
        return count;
    }

    protected String baseUrl() {
        // Ends in a slash, so paths such as d.php and picture.png append directly.
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** An activity on which execute() has run against an empty answer. */
    protected ScrollActivity tracked() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        ScrollActivity activity = startActivity();
        new Mivetra(baseUrl(), "42", "0").execute(activity, new HashMap<String, String>());
        // Consumes the visit request so later takes see only what the test causes.
        server.takeRequest();
        return activity;
    }

    protected ScrollActivity startActivity() {
        // setup() takes the activity through create, start and resume, like a launch.
        return Robolectric.buildActivity(ScrollActivity.class).setup().get();
    }

    /** Runs the main looper, where Volley and the banners deliver, until done or 10 s pass. */
    protected static boolean waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs queued main-thread tasks, and the 20 ms sleep lets background threads
            // post more; after 10 s it returns false instead of throwing.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
