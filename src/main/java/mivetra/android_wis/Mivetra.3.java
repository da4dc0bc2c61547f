package mivetra.android_wis;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class Mivetra {
    protected static String s = "";
    protected static Integer second = 60;
    /**
     * Seconds since epoch, taken when the class initializes, and used as "now" by the event
     * counter.
     */
    protected static Long current_time = new Date().getTime()/1000;
    protected static Map<String, String> parametermap = null;

    private static Timer timer = null;
    protected static String allowedOrientation = "0";
    private static String _groupname = "";

    protected static void handleImage(String imageUrl, String functionName, String delayMs, int requestTimeout, JSONObject object, final Activity activity, @Nullable Bitmap imagebitmap) {
        try {
            String soo = "";
            String gn = "";
            soo = tryCatch(soo, "soo", "0", object);
            gn = tryCatch(gn, "gn", "", object);
            // Skip when only one per group is allowed and this group was already shown
            if (soo.equals("1") && _groupname.equals(gn)) {
                return;
            }
            // The group is recorded even when soo is not "1", so a later soo="1" call for the same
            // group is skipped.
            _groupname = gn;
            Bitmap bitmap = null;
            // Protocol-relative URLs are given an https scheme.
            imageUrl=imageUrl.startsWith("//") ? imageUrl="https:"+imageUrl : imageUrl;
            if (imagebitmap == null) {
                try {
                    bitmap = getImageFromURL(imageUrl);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            else {
                bitmap = imagebitmap;
            }
            String _spid = "";
            String _spidf = "";
            String _spiid = "";
            _spid = tryCatch(_spid, "_spid", "0", object);
            _spidf = tryCatch(_spidf, "_spidf", "0", object);
            _spiid = tryCatch(_spiid, "_spiid", "0", object);

            String total_string = "";
            // Replace the $$total$$ placeholder with the fetched social proof value
            if (isNumeric(_spid) && Integer.parseInt(_spid) > 0 && parametermap.get(_spidf) != null) {
                _spiid = parametermap.get(_spidf);
                if (object.toString().contains("$$total$$")) {
                    String sp_url = "https://sp.stats.example/sproof/?s=" + s + "&t=" + _spid + "&i=" + _spiid + "&e=g";
                    total_string = getSocialProofValue(sp_url, _spid, _spiid);
                    if (!total_string.equals(""))
                        object = new JSONObject(object.toString().replaceAll("\\$\\$total\\$\\$", total_string));
                }
            }

            if (!allowedOrientation .equals("0")) {
                onConfigChanged(activity, functionName, object, bitmap);
            }

            timer = new Timer();

            final Bitmap finalBitmap = bitmap;
            final JSONObject finalObject = object;
            // delayMs is in milliseconds. A non-numeric value throws before anything is scheduled.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread, and views must be touched on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cookies(activity, functionName, finalObject, finalBitmap);
                        }
                    });
                }
            }, Long.parseLong(delayMs));
        }
        catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Returns null when the request or decoding fails. The stream and client are always closed.
     */
    protected static Bitmap getImageFromURL(String url) {
        Bitmap bitmap = null;
        InputStream ins = null;
        HttpClient mClient = null;
        try {
            mClient =  (HttpClient) AndroidHttpClient.newInstance("statsagent");
            HttpGet getReques = new HttpGet(url);
            HttpResponse apacheResp = mClient.execute(getReques);
            ins = apacheResp.getEntity().getContent();
            bitmap = BitmapFactory.decodeStream(ins);
            return bitmap;
        }
        catch (Exception e) {
            e.getMessage();
            return bitmap;
        }
        finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            if (mClient != null) {
                ((AndroidHttpClient) mClient).close();
            }
        }
    }

    protected static String getSocialProofValue(String url, String _spid, String _spiid) {
        String sp_value = "";
        InputStream ins = null;
        BufferedReader reader = null;
        HttpClient mClient = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            mClient =  (HttpClient) AndroidHttpClient.newInstance("statsagent");
            HttpGet getReques = new HttpGet(url);
            HttpResponse apacheResp = mClient.execute(getReques);
            ins = apacheResp.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(ins, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            String resString = sb.toString();

            // Expects {"<_spiid>": {"<_spid>": value}}. For example, {"42":{"7":"128"}} with
            // _spiid "42" and _spid "7" yields "128". A missing key or any failure yields "".
            JSONObject item = new JSONObject(resString);
            if(!item.isNull(_spiid)) {

                JSONObject social_proof_value = new JSONObject(item.getString(_spiid));
                if (!social_proof_value.isNull(_spid))
                    sp_value = social_proof_value.getString(_spid);
            }
        }
        catch (Exception e) {
            e.getMessage();

            return sp_value;
        }
        finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            if (mClient != null) {
                ((AndroidHttpClient) mClient).close();
            }
        }
        return sp_value;
    }

    /**
     * dispatchType "i" sets a label and "d" removes it. paramType "v" sets it at once, and "c"
     * sets it after limitValue events within the window. The label is stored as "<value>
     * <timestamp>".
     */
    protected static void checkLabel (String eventName, String dispatchType, String paramType, String value, String labelId, String limitValue, String window, long timestamp, SharedPreferences prefs, String requestLink) {

        try {
            SharedPreferences.Editor labeledt = prefs.edit();
            final Integer[] eventcounter = {0};
            final long[] counttime = {Long.valueOf(0)};
            final long[] ctmp = {Long.valueOf(0)};

            if (dispatchType.equals("i")) {
                if (paramType.equals("v")) {
                    labeledt.putString("wis_l_" + labelId, value + " " + timestamp);
                    sendRequest(requestLink);
                    labeledt.commit();
                } else if (paramType.equals("c")) {
                    // The first occurrence only records "1 <now>". The limit check runs on later
                    // calls only.
                    if (prefs.getString("eventcounter_" + eventName, null) == null) {
                        eventcounter[0] = 1;
                        labeledt.putString("eventcounter_" + eventName, eventcounter[0] + " " + current_time);
                        labeledt.commit();
                    } else {
                        // Stored as "<count> <time in seconds>"
                        if (prefs.getString("eventcounter_" + eventName, null).contains(" ")) {
                            String[] countarr = prefs.getString("eventcounter_" + eventName, null).split(" ");

                            // A stored value without a space leaves count and time at 0, so the
                            // window has passed and the count resets.
                            if (isNumeric(countarr[0])) eventcounter[0] = Integer.valueOf(countarr[0]);
                            if (isNumeric(countarr[1])) counttime[0] = Long.parseLong(countarr[1]);

                        }

                        // The window is scaled by second (60), so it counts minutes. Example:
                        // stored time 1000 and window "5" give 1300; at current_time 1200 the
                        // count goes up, at 1400 it restarts. A non-numeric window throws, and
                        // nothing is stored.
                        ctmp[0] = counttime[0] + Integer.valueOf(window) * second;
                        if (ctmp[0] > current_time) {
                            eventcounter[0]++;

                            labeledt.putString("eventcounter_" + eventName, eventcounter[0] + " " + current_time);
                            labeledt.commit();
                        } else {
                            // Outside the window the count restarts at 0, not 1, and the stored
                            // time moves to now.
                            eventcounter[0] = 0;
                            labeledt.putString("eventcounter_" + eventName, eventcounter[0] + " " + current_time);
                            labeledt.commit();
                        }
                        // Fires only when the count equals the limit exactly, so counts past the
                        // limit do not send again.
                        if (eventcounter[0].equals(Integer.valueOf(limitValue))) {
                            labeledt.putString("wis_l_" + labelId, value + " " + timestamp);
                            sendRequest(requestLink);
                            labeledt.commit();
                        }
                    }
                }
            }
            else if (dispatchType.equals("d")) {
                // The removal request is sent only when the label exists.
                if (prefs.getString("wis_l_" + labelId, null) != null) {
                    labeledt.remove("wis_l_" + labelId);
                    labeledt.commit();
                    sendRequest(requestLink);
                }
            }
        }
        catch (Exception ex) {
            ex.getMessage();
        }
    }


}
