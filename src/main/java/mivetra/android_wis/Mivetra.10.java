package mivetra.android_wis;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ImageView;
import androidx.core.app.NotificationCompat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;
import mivetra.android_wis.request.RequestQueue;
import mivetra.android_wis.request.Response;
import mivetra.android_wis.request.VolleyError;
import mivetra.android_wis.request.toolbox.ImageRequest;
import mivetra.android_wis.request.toolbox.Volley;

public class Mivetra {
    protected static custom customListener;
    protected static customAction customActionListener;
    protected static customLabel customLabelListener;
    protected static SharedPreferences wis_cookie = null;
    protected static SharedPreferences.Editor editor = null;
    protected static String _cburl = "//wis.mivetra.com/";
    protected static String s = "";
    protected static Long current_time = new Date().getTime() / 1000;
    protected static String link = "";
    protected static int request_timeout = 0;
    protected static RequestQueue queue = null;

    protected interface custom {
        void onCustomEvent();
    }

    /**
     * Sets which payload key buildNotification reads for vibration. This relies on the static
     * editor having been created, and otherwise the call quietly does nothing. Returns this so the
     * setters can be chained.
     */
    public Mivetra setPayloadVibrate(String vibrate) {
        try {
            editor.putString("_vibrate", vibrate);
            editor.commit();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return this;
    }

    /**
     * Sets which payload key holds the image URL. A value containing '|' is read as a nested path.
     */
    public Mivetra setPayloadImage(String image) {
        try {
            editor.putString("_image", image);
            editor.commit();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return this;
    }

    /**
     * Sets which payload key holds the link opened by the notification tap.
     */
    public Mivetra setPayloadLink(String link) {
        try {
            editor.putString("_link", link);
            editor.commit();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return this;
    }

    /**
     * Converts densityDpi to a multiple of the 160 dpi baseline, so 480 dpi gives 3.0. Returns 1
     * if the display metrics cannot be read.
     */
    protected static float calculateDensityCoefficent(Activity activity) {
        float sizeScale = 1;
        try {
            float DENSITY_DEFAULT_SCALE = 1f / 160f;
            int density = activity.getResources().getDisplayMetrics().densityDpi;
            sizeScale = DENSITY_DEFAULT_SCALE * density;
        } catch (Exception ex) {
            ex.getMessage();
        }
        return sizeScale;
    }

    /**
     * Walks a '|' separated path through nested JSON, where each level is stored as a JSON string
     * rather than an object. For example, "data|title" on {"data":"{\"title\":\"Hi\"}"} parses the
     * "data" string and returns "Hi". A missing key makes org.json throw, so any broken path
     * yields "".
     */
    protected static String findValueRecursive(JSONObject object, String val) {
        String res = "";
        try {
            if (val.contains("|")) {
                String[] arr = val.split("\\|");
                if (arr.length > 1 && object.get(arr[0]) != null) {
                    String newString = "";
                    for (int i = 1; i < arr.length; i++) {
                        if (newString.equals(""))
                            newString = arr[i];
                        else
                            newString += "|" + arr[i];
                    }
                    // The nested value is read as a string and re-parsed, so an intermediate level
                    // that is not valid JSON text ends the walk with "".
                    JSONObject nest = new JSONObject(object.getString(arr[0]));
                    res = findValueRecursive(nest, newString);
                }
            } else {
                if (object.get(val) != null) {
                    res = object.get(val).toString();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return res;
    }

    protected static void buildNotification(Map<String, String> remoteMessage, Context context) {
        try {
            // The request queue is created once and reused for the image download. The preferences
            // and editor are reloaded on every message.
            if (queue == null)
                queue = Volley.newRequestQueue(context);
            wis_cookie = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            editor = wis_cookie.edit();
            // These one-letter names are the default payload keys. A key saved through the
            // setPayload* methods replaces the matching default before any lookup.
            String title = "t", body = "b", icon = "i", image = "m", sound = "s", vibrate = "v", link = "l", priority = "p", chname = "notification";
            String chid = "";
            int pri = 0;
            // The priority is used only when it is numeric, and otherwise stays at 0.
            if (remoteMessage.get(priority) != null && isNumeric(remoteMessage.get(priority)))
                pri = Integer.parseInt(remoteMessage.get(priority));
            if (wis_cookie.getString("_title", null) != null) {
                title = wis_cookie.getString("_title", null);
            }
            if (wis_cookie.getString("_body", null) != null) {
                body = wis_cookie.getString("_body", null);
            }
            if (wis_cookie.getString("_image", null) != null) {
                image = wis_cookie.getString("_image", null);
            }
            if (wis_cookie.getString("_icon", null) != null) {
                icon = wis_cookie.getString("_icon", null);
            }
            if (wis_cookie.getString("_sound", null) != null) {
                sound = wis_cookie.getString("_sound", null);
            }
            if (wis_cookie.getString("_vibrate", null) != null) {
                vibrate = wis_cookie.getString("_vibrate", null);
            }
            if (wis_cookie.getString("_link", null) != null) {
                link = wis_cookie.getString("_link", null);
            }
            String title_text = "";
            String body_text = "";
            String url = "";
            String image_url = "";
            String icon_text = "";
            String sound_text = "";
            String vibrate_text = "";
            JSONObject remote_object = new JSONObject(remoteMessage);
            // A key containing '|' is resolved as a nested path. Otherwise it is read directly
            // from the flat message, and a missing key leaves the text empty.
            if (title.contains("|"))
                title_text = findValueRecursive(remote_object, title);
            else if (remoteMessage.get(title) != null)
                title_text = remoteMessage.get(title);
            if (body.contains("|"))
                body_text = findValueRecursive(remote_object, body);
            else if (remoteMessage.get(body) != null)
                body_text = remoteMessage.get(body);
            if (link.contains("|"))
                url = findValueRecursive(remote_object, link);
            else if (remoteMessage.get(link) != null)
                url = remoteMessage.get(link);
            if (image.contains("|"))
                image_url = findValueRecursive(remote_object, image);
            else if (remoteMessage.get(image) != null)
                image_url = remoteMessage.get(image);
            if (icon.contains("|"))
                icon_text = findValueRecursive(remote_object, icon);
            else if (remoteMessage.get(icon) != null)
                icon_text = remoteMessage.get(icon);
            if (sound.contains("|"))
                sound_text = findValueRecursive(remote_object, sound);
            else if (remoteMessage.get(sound) != null)
                sound_text = remoteMessage.get(sound);
            if (vibrate.contains("|"))
                vibrate_text = findValueRecursive(remote_object, vibrate);
            else if (remoteMessage.get(vibrate) != null)
                vibrate_text = remoteMessage.get(vibrate);
            if (isEnabledAppInbox(context) && remoteMessage.get("wisibxttl") != null && !remoteMessage.get("wisibxttl").equals("")) {
                // The wisibx* entries are written into remoteMessage itself, so the map must
                // accept put(). They are added before the bundle copy below, so they also reach
                // the intent extras.
                remoteMessage.put("wisibxchannel", "push");
                // wisibxttl is in minutes and is converted to seconds before being added to
                // current_time, which is also in seconds. For example, 30 becomes 1800 seconds
                // past current_time. A non-numeric value throws and is caught by the outer
                // handler, so nothing is posted for this message.
                long ibxdate = Integer.parseInt(remoteMessage.get("wisibxttl")) * 60;
                ibxdate = ibxdate + current_time;
                remoteMessage.put("wisibxdate", String.valueOf(current_time));
                remoteMessage.put("wisibxtimeout", String.valueOf(ibxdate));
                remoteMessage.put("wisibxcap", title_text);
                remoteMessage.put("wisibxbody", body_text);
                remoteMessage.put("wisibxu", url);
                remoteMessage.put("wisibximg", image_url);
                if (remoteMessage.get("wisibxr") == null)
                    remoteMessage.put("wisibxr", "2");
                String message = WisInboxHelper.toMessageString(remoteMessage);
                if (!message.isEmpty())
                    setInboxMessage(context, message);
            }
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> v : remoteMessage.entrySet())
                bundle.putString(v.getKey(), v.getValue());
            Map<String, String> map = new HashMap<>();
            if (remoteMessage.get("zbidn") != null)
                bundle.putString("zbidn", remoteMessage.get("zbidn"));
            if (remoteMessage.get("zbidcn") != null)
                bundle.putString("zbidcn", remoteMessage.get("zbidcn"));
            if (remoteMessage.get("zbidclid") != null)
                bundle.putString("zbidclid", remoteMessage.get("zbidclid"));
            if (remoteMessage.get("zbidcln") != null)
                bundle.putString("zbidcln", remoteMessage.get("zbidcln"));
            if (remoteMessage.get("zbidapp") != null)
                bundle.putString("zbidapp", remoteMessage.get("zbidapp"));
            if (remoteMessage.get("zbidappn") != null)
                bundle.putString("zbidappn", remoteMessage.get("zbidappn"));
            if (wis_cookie.getString("_s", null) != null)
                map.put("s", wis_cookie.getString("_s", null).toString());
            map.put("a", "v");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (remoteMessage.get("zbid") != null) {
                bundle.putString("zbid", remoteMessage.get("zbid"));
                // Extras are attached to the intent only when zbid is present. Only in that case
                // is the "track" request with s, a=v and zbid sent.
                intent.putExtras(bundle);
                map.put("zbid", remoteMessage.get("zbid"));
                String reqLink = createRequest("track", map, context);
                if (!reqLink.equals(""))
                    sendRequest(reqLink);
            }
            if (remoteMessage.get(sound_text) != null && remoteMessage.get(sound_text).equals("1"))
                chid = "default";
            else if (remoteMessage.get(sound_text) != null && !remoteMessage.get(sound).equals("1") && !remoteMessage.get(sound_text).equals("")) {
                chid = remoteMessage.get(sound_text);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Both the request code and the notify id are always 0. A new notification therefore
            // replaces the previous one, and its one-shot intent replaces the earlier pending
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri customsound = defaultSoundUri;
            final NotificationCompat.Builder notification = new NotificationCompat.Builder(context.getApplicationContext(), chid).setSmallIcon(getIcon(context)).setAutoCancel(true).setContentIntent(pendingIntent).setChannelId(chid);
            if (remoteMessage.get("bgcolor") != null) {
                try {
                    notification.setColor(Color.parseColor(remoteMessage.get("bgcolor")));
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
            notification.setPriority(pri);
            if (!title_text.equals("")) {
                notification.setContentTitle(title_text);
            }
            if (!body_text.equals("")) {
                notification.setContentText(body_text);
                notification.setStyle(new NotificationCompat.BigTextStyle().bigText(body_text));
            }
            // Sound rules: "1" plays the default notification sound, while "" or "0" sets no
            // sound. Any other value is looked up as a raw resource name, and if that lookup finds
            // nothing, the default sound URI is still used.
            if (!sound_text.equals("") && sound_text.equals("1")) {
                notification.setSound(defaultSoundUri);
            } else if (!sound_text.equals("") && !sound_text.equals("1") && !sound_text.equals("") && !sound_text.equals("0")) {
                int cus_res_id = context.getResources().getIdentifier(sound_text, "raw", context.getPackageName());
                if (cus_res_id != 0)
                    customsound = Uri.parse("android.resource://" + context.getPackageName() + "/" + cus_res_id);
                notification.setSound(customsound);
            }
            if (!vibrate_text.equals("")) {
                // Only "1" or "Y" turns on vibration, with three 100 ms steps. Any other value
                // leaves vibration unset.
                if (vibrate_text.equals("1") || vibrate_text.equals("Y"))
                    notification.setVibrate(new long[]{100, 100, 100});
            }

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O the channel decides the sound, so the raw-resource sound is applied
            // to the channel as well. Every existing channel is deleted first, which leaves this
            // message's channel as the only one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> liste = notificationManager.getNotificationChannels();
                for (NotificationChannel ch : liste)
                    notificationManager.deleteNotificationChannel(ch.getId());
                // chid is "default" or a sound name taken from the message, and chname is always
                // "notification".
                NotificationChannel defch = new NotificationChannel(chid, chname, NotificationManager.IMPORTANCE_HIGH);
                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                if (!sound_text.equals("") && !sound_text.equals("1") && !sound_text.equals("0")) {
                    int cus_res_id = context.getResources().getIdentifier(sound_text, "raw", context.getPackageName());
                    if (cus_res_id != 0)
                        customsound = Uri.parse("android.resource://" + context.getPackageName() + "/" + cus_res_id);
                    defch.setSound(customsound, attributes);
                }
                notificationManager.createNotificationChannel(defch);
            }
            if (!image_url.equals("")) {
                String bigimage = image_url;
                // "//" URLs get an https scheme. Root-relative paths are joined to the stored CDN
                // domain only when one is saved. Any other form is requested unchanged.
                if (bigimage.startsWith("//")) {
                    bigimage = "https:" + bigimage;
                } else if (bigimage.startsWith("/") && wis_cookie.getString("_default_cdn_domain", null) != null) {
                    String cdn = wis_cookie.getString("_default_cdn_domain", null);
                    bigimage = "https:" + cdn + bigimage;
                }
                Bitmap bmp = null;
                final NotificationCompat.Builder finalNotification = notification;
                // With an image, the notification is posted only from these callbacks. On success
                // it shows the picture, and on error it is posted without one. A null bitmap posts
                // nothing.
                ImageRequest rich_image = new ImageRequest(bigimage, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (response != null) {
                            finalNotification.setLargeIcon(response);
                            finalNotification.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(response).bigLargeIcon(null));
                            notificationManager.notify(0, finalNotification.build());
                        }
                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                notificationManager.notify(0, finalNotification.build());
                            }
                        });
                queue.add(rich_image);
            } else {
                notificationManager.notify(0, notification.build());
            }
            // The notification is handed off first. Then the server message for wisqid is fetched,
            // and its JSON fields feed buildNotification again as a new payload.
            if (remoteMessage.get("wisqid") != null && !remoteMessage.get("wisqid").equals(""))
                getMessageFromServer(context, remoteMessage.get("wisqid"));
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    protected static void getMessageFromServer(Context context, String qid) {
        try {
            SharedPreferences wis = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            String siteId = "", _cburl = "", endpoint = "";
            if (wis.getString("_cburl", null) != null)
                _cburl = wis.getString("_cburl", null).toString();
            if (wis.getString("_s", null) != null)
                siteId = wis.getString("_s", null).toString();
            if (wis.getString("wis_token", null) != null)
                endpoint = wis.getString("wis_token", null);
            Map<String, String> custom = new HashMap<>();
            custom.put("s", siteId);
            custom.put("endpoint", endpoint);
            custom.put("wisqid", qid);
            String requestUrl = createRequest("message", custom, context);
            if (!requestUrl.equals("")) {
                ServerRequest sr = new ServerRequest();
                sr.requestMessage(requestUrl, new Json() {
                    @Override
                    public void getData(JSONObject jsonObject) {
                        // Every top-level JSON field becomes a string entry. A field that
                        // getString cannot read is stored as null.
                        Iterator<?> keys = jsonObject.keys();
                        Map<String, String> map = new HashMap<>();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String value = null;
                            try {
                                value = jsonObject.getString(key);
                            } catch (JSONException e) {
                                e.getMessage();
                            }
                            map.put(key, value);
                        }
                        buildNotification(map, context);
                    }

                }, request_timeout);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Reads the small icon resource from the application's manifest metadata. Returns 0 when the
     * metadata or key is missing.
     */
    private static int getIcon(Context context) {
        int resourceOfICon = 0;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // API 21 and above use push_notification_icon. Older versions prefer
            // push_notification_icon_old.
            if (Build.VERSION.SDK_INT >= 21)
                resourceOfICon = bundle.getInt("push_notification_icon");
            else {
                try {
                    resourceOfICon = bundle.getInt("push_notification_icon_old");
                } catch (Exception ex) {
                    resourceOfICon = bundle.getInt("push_notification_icon");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return resourceOfICon;
    }

    /**
     * Saves the opt-out flags before sending the request, so the local state changes even if the
     * request never goes out. On the wire, "1" means unregistered.
     */
    public void disable_push(Context context) {
        try {
            if (context == null)
                return;
            SharedPreferences preferences = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("_enable_push", "0");
            editor.putString("_disable_push", "1");
            editor.putString("wisunregpush", "1");
            editor.commit();
            Map<String, String> disable_map = new HashMap<>();
            disable_map.put("wisunregpush", "1");
            String dis_link = createRequest("push", disable_map, context);
            sendRequest(dis_link);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Mirror of disable_push, where wisunregpush "2" means registered again.
     */
    public void enable_push(Context context) {
        try {
            if (context == null)
                return;
            SharedPreferences preferences = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("_enable_push", "1");
            editor.putString("_disable_push", "0");
            editor.putString("wisunregpush", "2");
            editor.commit();
            Map<String, String> enable_map = new HashMap<>();
            enable_map.put("wisunregpush", "2");
            String en_link = createRequest("push", enable_map, context);
            sendRequest(en_link);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    protected static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the platform's status_bar_height dimen. Returns 0 when the resource is not
            // found.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        return result;
    }

    /**
     * Stretches a size smaller than the maximum to the given width/height ratio, then clamps it to
     * the maximum while keeping that ratio. For example, max 1000x800, size 300x200, ratio 2 gives
     * 300x150. A width of 1200 is clamped to 1000x500. Returns "0","0" if an exception occurs
     * before assignment, such as a null argument.
     */
    protected static Pair<String, String> finalMetrics(Integer maxWidth, Integer maxHeight, Integer width, Integer height, float ratio) {
        String w = "0", h = "0";
        try {
            if (width < maxWidth && height < maxHeight) {
                if ((float) width / height != ratio) {
                    if (width > height) {
                        // width greater
                        height = (int) ((float) width / ratio);
                    } else if (height >= width) {
                        // height greater
                        width = (int) (height * ratio);
                    }
                }
            }
            w = String.valueOf(width);
            h = String.valueOf(height);
            int temp = 0;
            if (Integer.parseInt(w) > maxWidth) {
                w = String.valueOf(maxWidth);
                temp = (int) (maxWidth / ratio);
                h = String.valueOf(temp);
            }
            // The height clamp runs after the width clamp and can shrink the width again, so the
            // height limit wins when both are exceeded.
            if (Integer.parseInt(h) > maxHeight) {
                h = String.valueOf(maxHeight);
                temp = (int) (maxHeight * ratio);
                w = String.valueOf(temp);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        Pair<String, String> pair = new Pair<>(w, h);
        return pair;
    }

    /**
     * Fires each registered listener whose tag ("ui_sb", "add_act", "add_lbl") is in the stored
     * set for this event. The stored set is read once, so one call can fire all three. The key is
     * removed once any listener has fired, so the event runs only once. If wis_cookie has not been
     * set, the error is caught and nothing happens.
     */
    public void createEvent(String eventname) {
        try {
            // getStringSet is given a non-null default, so this check always passes and a missing
            // event yields an empty set.
            if (wis_cookie.getStringSet("wiso.custom.events_" + eventname, new HashSet<String>()) != null) {
                Set<String> set = wis_cookie.getStringSet("wiso.custom.events_" + eventname, new HashSet<String>());
                if (customListener != null && set.contains("ui_sb")) {
                    customListener.onCustomEvent();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
                if (customActionListener != null && set.contains("add_act")) {
                    customActionListener.onCustomEventInAction();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
                if (customLabelListener != null && set.contains("add_lbl")) {
                    customLabelListener.onCustomEventInLabel();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    private static void createCustomEvent(String eventname) {
        try {
            if (wis_cookie.getStringSet("wiso.custom.events_" + eventname, new HashSet<String>()) != null) {
                Set<String> set = wis_cookie.getStringSet("wiso.custom.events_" + eventname, new HashSet<String>());
                if (customListener != null && set.contains("ui_sb")) {
                    customListener.onCustomEvent();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
                if (customActionListener != null && set.contains("add_act")) {
                    customActionListener.onCustomEventInAction();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
                if (customLabelListener != null && set.contains("add_lbl")) {
                    customLabelListener.onCustomEventInLabel();
                    wis_cookie.edit().remove("wiso.custom.events_" + eventname).commit();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Removes every stored custom-event entry, committing each removal separately.
     */
    private static void clearCustomActions() {
        try {
            if (wis_cookie != null) {
                Map<String, ?> cookies = wis_cookie.getAll();
                for (Iterator<? extends Map.Entry<String, ?>> iter = cookies.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, ?> c = iter.next();
                    if (c.getKey().startsWith("wiso.custom.events_"))
                        wis_cookie.edit().remove(c.getKey()).commit();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }
}
