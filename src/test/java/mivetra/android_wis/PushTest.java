/*
 * Checks push handling end to end. The Firebase and Huawei messaging services that the manifest
 * registers are started as Android would start them. New tokens are stored in wis_defaults and
 * registered with the server at /pn/u.php. Data messages are turned into notifications, which are
 * read back through the Robolectric notification manager shadow. Firebase tokens carry
 * subscription type 4 and Huawei tokens 13. Server requests are read from the MockWebServer that
 * TrackingServerTest starts.
 */
package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.messaging.RemoteMessage;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends TrackingServerTest {

    /** Starts the service that the library's manifest registers for the action, as Android does. */
    @SuppressWarnings("unchecked")
    private static <T extends Service> T startService(Context context, String action) throws Exception {
        // Setting the package limits the lookup to services declared in this app's merged
        // manifest; the first match is then built with that same intent.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        String name = context.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
        // The unchecked casts rest on the caller naming the right service type for the action.
        return (T) Robolectric.buildService((Class<T>) Class.forName(name), intent).create().get();
    }

    private static void installPackage(Context context, String packageName) {
        // Robolectric's package manager knows only packages installed this way, which is how the
        // tests make Play Services or Huawei Mobile Services appear present.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static Notification posted(Context context) {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Gives the latest posted notification, or null when none is posted yet, so waitFor can
        // poll for it.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void aNewFirebaseTokenIsStoredAndRegistered() throws Exception {
        // tracked() has already consumed the visit request, so the next takeRequest sees the token
        // registration.
        Activity activity = tracked();
        MivetraMessagingService service = startService(activity, "com.google.firebase.MESSAGING_EVENT");
        // The token is stored, _token_state is set to true, and the token is sent with site id 42
        // and subscription type 4.
        service.onNewToken("fcm-token");

        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        assertEquals("fcm-token", prefs.getString("wis_token", null));
        assertEquals("4", prefs.getString("wissubstype", null));
        assertEquals("true", prefs.getString("_token_state", null));
        HttpUrl register = server.takeRequest().getRequestUrl();
        assertEquals("/pn/u.php", register.encodedPath());
        assertEquals("fcm-token", register.queryParameter("endpoint"));
        assertEquals("4", register.queryParameter("wissubstype"));
        assertEquals("42", register.queryParameter("s"));
        assertEquals("fcm-token", Mivetra.getPushToken());

        // registered once: a later token is stored but not sent again
        service.onNewToken("fcm-token-2");
        service.onNewToken("fcm-token-3", activity);
        assertEquals("fcm-token-3", prefs.getString("wis_token", null));
        assertEquals(0, drainRequests());
    }

    @Test
    public void aNewHuaweiTokenIsStoredAsSubscriptionThirteen() throws Exception {
        Activity activity = tracked();
        WisHMSMessagingService service = startService(activity, "com.huawei.push.action.MESSAGING_EVENT");
        service.onNewToken("hms-token");
        assertEquals("13", activity.getSharedPreferences("wis_defaults", 0).getString("wissubstype", null));
        HttpUrl register = server.takeRequest().getRequestUrl();
        assertEquals("hms-token", register.queryParameter("endpoint"));
        assertEquals("13", register.queryParameter("wissubstype"));
    }

    @Test
    public void executeGetsATokenFromPlayServicesOrElseHuawei() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        Activity activity = startActivity();
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        // checkPlayServices is false until the Play Services package exists on the device.
        assertFalse(mivetra.checkPlayServices(activity));
        installPackage(activity, "com.google.android.gms");
        assertTrue(mivetra.checkPlayServices(activity));
        Map<String, String> params = new HashMap<>();
        // _enable_push 1 makes execute() fetch a Firebase token and register it.
        params.put("_enable_push", "1");
        mivetra.execute(activity, params);

        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        assertEquals("4", prefs.getString("wissubstype", null));
        assertNotNull(prefs.getString("wis_token", null));
        boolean registered = false;
        // The visit and the registration may reach the server in either order, so both requests
        // are taken and the registration is matched against the stored token.
        for (int i = 0; i < 2; i++) {
            HttpUrl url = server.takeRequest().getRequestUrl();
            if (url.encodedPath().equals("/pn/u.php")) {
                registered = prefs.getString("wis_token", null).equals(url.queryParameter("endpoint"));
            }
        }
        assertTrue(registered);
    }

    @Test
    public void withoutPlayServicesHuaweiIsAsked() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        Activity activity = startActivity();
        // Only Huawei Mobile Services is installed, so execute() takes the Huawei route and stores
        // subscription type 13.
        installPackage(activity, "com.huawei.hwid");
        new Mivetra(baseUrl(), "42", "0").execute(activity, new HashMap<String, String>());
        assertEquals("13", activity.getSharedPreferences("wis_defaults", 0).getString("wissubstype", null));
    }

    @Test
    public void pushCanBeDisabledAndEnabledAgain() throws Exception {
        Activity activity = tracked();
        Mivetra mivetra = new Mivetra(baseUrl(), "42", "0");
        // Push counts as enabled before anything has set it.
        assertTrue(Mivetra.isPushEnabled(activity));
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);

        // Disabling stores _enable_push 0 and tells the server with wisunregpush 1; enabling
        // stores 1 and sends wisunregpush 2.
        mivetra.disable_push(activity);
        assertEquals("0", prefs.getString("_enable_push", null));
        HttpUrl off = server.takeRequest().getRequestUrl();
        assertEquals("/pn/u.php", off.encodedPath());
        assertEquals("1", off.queryParameter("wisunregpush"));

        mivetra.enable_push(activity);
        assertEquals("1", prefs.getString("_enable_push", null));
        assertEquals("2", server.takeRequest().getRequestUrl().queryParameter("wisunregpush"));
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensItsLink() throws Exception {
        Activity activity = tracked();
        MivetraMessagingService service = startService(activity, "com.google.firebase.MESSAGING_EVENT");
        Map<String, String> data = new HashMap<>();
        data.put("t", "Sale");
        data.put("b", "Shoes -20%");
        // The service reads t as the title, b as the text, l as the link the tap opens, s as the
        // sound, bgcolor as the accent color and zbid as the campaign id.
        data.put("l", "shop://sale");
        data.put("s", "1");
        data.put("p", "1");
        data.put("bgcolor", "#FF0000");
        data.put("zbid", "77");
        service.onMessageReceived(new RemoteMessage(data));

        Notification notification = posted(activity);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shoes -20%", notification.extras.getString(Notification.EXTRA_TEXT));
        // A sound of 1 posts on the "default" channel.
        assertEquals("default", notification.getChannelId());
        // #FF0000 has no alpha, so the color comes out fully opaque as 0xFFFF0000.
        assertEquals(0xFFFF0000, notification.color);
        // The tap intent carries the link as its data and the zbid as an extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("shop://sale", tap.getDataString());
        assertEquals("77", tap.getStringExtra("zbid"));
        // Receiving the message also reports a view to /t.php with a=v and the same zbid.
        HttpUrl view = server.takeRequest().getRequestUrl();
        assertEquals("/t.php", view.encodedPath());
        assertEquals("v", view.queryParameter("a"));
        assertEquals("77", view.queryParameter("zbid"));
    }

    @Test
    public void aSoundOfZeroGivesASilentChannel() throws Exception {
        Activity activity = tracked();
        Map<String, String> data = new HashMap<>();
        data.put("t", "Quiet");
        // With s 0 the notification is posted on a channel that has no sound.
        data.put("s", "0");
        Mivetra.buildNotification(data, activity);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(manager.getNotificationChannel(posted(activity).getChannelId()).getSound());
    }

    @Test
    public void renamedKeysReachIntoNestedJsonAndPickTheSoundChannel() throws Exception {
        Activity activity = tracked();
        // The payload key setters are called on one Mivetra object but take effect in a later
        // service instance. A key with a pipe reads into a JSON string: msg|head takes head from
        // the JSON held in msg. The value under the sound key names the channel, chime here, and
        // the default t key is no longer read.
        new Mivetra(baseUrl(), "42", "0").setPayloadTitle("msg|head").setPayloadBody("text").setPayloadSound("tone");
        WisHMSMessagingService service = startService(activity, "com.huawei.push.action.MESSAGING_EVENT");
        Map<String, String> data = new HashMap<>();
        data.put("msg", "{\"head\":\"Nested title\"}");
        data.put("text", "Body");
        data.put("tone", "chime");
        data.put("t", "ignored");
        service.onMessageReceived(new com.huawei.hms.push.RemoteMessage(data));

        Notification notification = posted(activity);
        assertEquals("Nested title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("chime", notification.getChannelId());
    }

    @Test
    public void anImageAndAServerMessageArePostedToo() throws Exception {
        Activity activity = tracked();
        // The dispatcher answers by path because the image fetch and the queued-message fetch come
        // at times the test does not control; any other request gets an empty response.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/pn/gm.php")) {
                    return new MockResponse().setBody("{\"t\":\"From the server\",\"b\":\"Queued\"}");
                }
                if (request.getPath().startsWith("/picture.png")) {
                    return new MockResponse().setBody(new okio.Buffer().write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 0}));
                }
                return new MockResponse();
            }
        });
        MivetraMessagingService service = startService(activity, "com.google.firebase.MESSAGING_EVENT");
        Map<String, String> data = new HashMap<>();
        data.put("t", "With picture");
        // m names an image URL; the notification is posted only after the download, hence the
        // waitFor.
        data.put("m", baseUrl() + "picture.png");
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(waitFor(() -> posted(activity) != null));
        assertEquals("With picture", posted(activity).extras.getString(Notification.EXTRA_TITLE));
        // The downloaded image is attached as the big picture extra.
        assertTrue(posted(activity).extras.containsKey(Notification.EXTRA_PICTURE));

        Map<String, String> queued = new HashMap<>();
        // A message with only wisqid makes the service fetch its content from /pn/gm.php and post
        // the server's t and b.
        queued.put("wisqid", "q1");
        service.onMessageReceived(new RemoteMessage(queued));
        assertTrue(waitFor(() -> "From the server".equals(posted(activity).extras.getString(Notification.EXTRA_TITLE))));
    }
}
