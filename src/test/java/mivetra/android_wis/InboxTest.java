/*
 * Checks the app inbox that is kept in shared preferences. Messages arrive in three ways: from a
 * campaign answer to execute(), from a Firebase push, or directly through WisInbox.setMessage.
 * They are then counted, marked read and deleted through WisInbox static calls. The message helper
 * builds the raw JSON that setMessage takes, with zbid as the id, wisibxmt as the category and
 * wisibxtimeout as an absolute expiry in epoch seconds. A timeout of 1000 is long past and
 * 4000000000 lies far ahead, which is how the tests tell expired messages from kept ones.
 */
package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.messaging.RemoteMessage;

@RunWith(RobolectricTestRunner.class)
public class InboxTest extends TrackingServerTest {

    /**
     * Every message it builds carries wisibxr "2", the bucket that the count assertions below show
     * to hold unread messages.
     */
    private static String message(String zbid, String category, String timeout) {
        return "{\"zbid\":\"" + zbid + "\",\"wisibxmt\":\"" + category + "\",\"wisibxr\":\"2\",\"wisibxtimeout\":\"" + timeout + "\"}";
    }

    @Test
    public void pushesAndCampaignsLandInTheInbox() throws Exception {
        // The ui_sb answer carries wisibx keys: wisibxmt becomes the category and wisibxcap the
        // title of the stored campaign message.
        server.enqueue(new MockResponse().setBody("[{\"function\":\"ui_sb\",\"params\":{\"bsc\":\"cs\",\"uvp\":\"p\",\"zbid\":\"20\","
                + "\"wisibxttl\":\"60\",\"wisibxmt\":\"promo\",\"wisibxcap\":\"Campaign\",\"unused\":\"x\"}}]"));
        Activity activity = startActivity();
        // The inbox is turned on before execute(); at the end of this test, turning it off stops
        // pushes from being stored.
        Mivetra.enableAppInbox(activity);
        new Mivetra(baseUrl(), "42", "0").execute(activity, new HashMap<String, String>());
        // The answer is delivered on the main looper, so the count is polled until the campaign
        // lands.
        assertTrue(waitFor(() -> WisInbox.getMessageCount(activity) == 1));

        Map<String, String> push = new HashMap<>();
        push.put("zbid", "21");
        push.put("t", "Pushed");
        push.put("b", "Hello");
        push.put("wisibxttl", "30");
        push.put("wisibxmt", "news");
        // Handed straight to onMessageReceived, the push is stored under zbid 21 with t as its
        // title and b as its message.
        Robolectric.buildService(MivetraMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));

        assertEquals(2, WisInbox.getUnreadMessageCount(activity));
        WisInboxMessage pushed = WisInbox.getMessagesByCategory(activity, "news").get(0);
        assertEquals("Pushed", pushed.getTitle());
        assertEquals("Hello", pushed.getMessage());
        assertEquals("push", pushed.getChannel());
        assertEquals(30, pushed.getTimeout());
        // wisibxttl 30 counts in minutes: the timeout date is the message date plus 30 × 60 = 1800
        // seconds, both as epoch-second strings.
        assertEquals(String.valueOf(Long.parseLong(pushed.getDate()) + 1800), pushed.getTimeoutDate());
        WisInboxMessage campaign = WisInbox.getMessagesByCategory(activity, "promo").get(0);
        assertEquals("campaign", campaign.getChannel());
        assertEquals("Campaign", campaign.getTitle());

        assertTrue(WisInbox.markReadMessage(activity, "21"));
        assertEquals(1, WisInbox.getUnreadMessageCount(activity));
        // getCounts maps each category to bucket counts: bucket "1" holds the news message just
        // marked read, and bucket "2" holds the still unread promo message.
        JSONObject counts = WisInbox.getCounts(activity);
        assertEquals(1, counts.getJSONObject("news").getInt("1"));
        assertEquals(1, counts.getJSONObject("promo").getInt("2"));
        assertTrue(WisInbox.deleteMessage(activity, "20"));
        assertEquals(1, WisInbox.getAllMessages(activity).size());

        // with the inbox off, pushes are not kept
        Mivetra.disableAppInbox(activity);
        // Reusing the map with a fresh zbid rules out the count staying at 1 only because of a
        // duplicate id.
        push.put("zbid", "22");
        Robolectric.buildService(MivetraMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        assertEquals(1, WisInbox.getMessageCount(activity));
    }

    @Test
    public void thePastHistorySizeEvictsTheEarliestTimeout() throws Exception {
        Context context = startActivity();
        // With room for two and three unexpired messages, the one whose timeout comes first (b at
        // 2000000000) is dropped, leaving a and c.
        Mivetra.setAppInboxHistorySize(context, 2);
        assertTrue(WisInbox.setMessage(context, message("a", "x", "3000000000")));
        assertTrue(WisInbox.setMessage(context, message("b", "x", "2000000000")));
        assertTrue(WisInbox.setMessage(context, message("c", "x", "4000000000")));
        List<String> ids = new ArrayList<>();
        for (WisInboxMessage m : WisInbox.getAllMessages(context)) {
            ids.add(m.getId());
        }
        // Sorted, because the test does not rely on the order of getAllMessages.
        java.util.Collections.sort(ids);
        assertEquals("[a, c]", ids.toString());
    }

    @Test
    public void callbacksHearOfEveryStoredMessageAndOfFailures() throws Exception {
        Context context = startActivity();
        List<String> heard = new ArrayList<>();
        WisInbox.WisInboxSetMessageCallback callback = new WisInbox.WisInboxSetMessageCallback() {
            @Override
            public void onSuccess(JSONObject counts) {
                heard.add(counts.toString());
            }

            @Override
            public void onError() {
                heard.add("error");
            }
        };
        // A stored message reports counts {"x":{"2":1}}, which is one unread message in category
        // x.
        assertTrue(WisInbox.setMessage(context, message("1", "x", "4000000000"), callback));
        // Without a zbid the message is refused: setMessage returns false and the callback hears
        // onError.
        assertFalse(WisInbox.setMessage(context, "{\"wisibxmt\":\"no id\"}", callback));

        // checkCallback sweeps expired messages and keeps the callback for later messages
        WisInbox.setMessage(context, message("old", "x", "1000"));
        // checkCallback removes the expired entry from wis_messages and keeps the callback. The
        // later setMessage without a callback therefore still reports, now {"x":{"2":2}} for
        // messages 1 and 2.
        new WisInbox().checkCallback(context, callback);
        assertNull(context.getSharedPreferences("wis_messages", 0).getString("old", null));
        WisInbox.setMessage(context, message("2", "x", "4000000000"));
        assertEquals(Arrays.asList("{\"x\":{\"2\":1}}", "error", "{\"x\":{\"2\":2}}"), heard);
        new WisInbox().checkCallback(context, null);
    }

    @Test
    public void messagesAreMarkedAndDeletedByListCategoryOrAll() throws Exception {
        Context context = startActivity();
        Mivetra.setDefaultTimeout(context, 60);
        assertEquals("60", context.getSharedPreferences("wis_defaults", 0).getString("_inbox_default_timeout", null));
        for (String id : new String[] {"1", "2", "3", "4", "5"}) {
            // Messages 1 to 4 go to category a and message 5 to category b, all unread and far
            // from expiry.
            WisInbox.setMessage(context, message(id, id.equals("5") ? "b" : "a", "4000000000"));
        }
        // Id 9 is unknown and ignored; only 1 is marked, leaving 3 unread in a.
        WisInbox.markReadMessageByIdlist(context, Arrays.asList("1", "9"));
        assertEquals(3, WisInbox.getUnreadMessageCountByCategory(context, "a"));
        assertEquals(3, WisInbox.getCountsByCategory(context, "a").getInt("2"));
        WisInbox.markReadMessagesByCategory(context, "b");
        assertEquals(3, WisInbox.getUnreadMessageCount(context));
        WisInbox.markReadAllMessages(context);
        assertEquals(0, WisInbox.getUnreadMessageCount(context));

        // Deleting 1 and 2 leaves 3, 4 and 5; deleting category a then leaves only 5.
        WisInbox.deleteMessagesByIdlist(context, Arrays.asList("1", "2"));
        assertEquals(3, WisInbox.getMessageCount(context));
        WisInbox.deleteMessagesByCategory(context, "a");
        assertEquals(1, WisInbox.getMessageCount(context));
        WisInbox.deleteAllMessages(context);
        assertEquals(0, WisInbox.getMessageCount(context));
    }

    @Test
    public void executeSweepsExpiredMessages() throws Exception {
        Activity activity = tracked();
        Mivetra.enableAppInbox(activity);
        // gone expired long ago and kept did not, so execute() removes only the first.
        WisInbox.setMessage(activity, message("gone", "x", "1000"));
        WisInbox.setMessage(activity, message("kept", "x", "4000000000"));
        server.enqueue(new MockResponse().setBody("[]"));
        new Mivetra(baseUrl(), "42", "0").execute(activity, new HashMap<String, String>());
        assertEquals("kept", WisInbox.getAllMessages(activity).get(0).getId());
        assertEquals(1, WisInbox.getMessageCount(activity));
    }
}
