package mivetra.android_wis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest extends TrackingServerTest {

    private Activity answerWith(String command) throws Exception {
        server.enqueue(new MockResponse().setBody("[" + command + "]"));
        Activity activity = startActivity();
        new Mivetra(baseUrl(), "42", "0").execute(activity, new HashMap<String, String>());
        server.takeRequest();
        return activity;
    }

    @Test
    public void aBannerCommandShowsItsDialogAndCountsTheClick() throws Exception {
        Activity activity = answerWith("{\"function\":\"ui_sb\",\"params\":{\"bsc\":\"imgtxt\",\"uvp\":\"p\",\"zbid\":\"7\",\"zid\":\"3\","
                + "\"cap\":\"Summer sale\",\"sub\":\"All shoes -20%\",\"btx\":\"Show me\",\"xtx\":\"Later\"}}");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View banner = dialog.findViewById(R.id.wiscapTxt).getRootView();
        banner.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 600, 600);
        Bitmap shot = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        banner.draw(new Canvas(shot));
        shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/banner.png"));
        assertEquals("Summer sale", ((TextView) dialog.findViewById(R.id.wiscapTxt)).getText().toString());
        assertEquals("Later", ((Button) dialog.findViewById(R.id.wisxBtn)).getText().toString());

        HttpUrl view = server.takeRequest().getRequestUrl();
        assertEquals("/t.php", view.encodedPath());
        assertEquals("v", view.queryParameter("a"));
        assertEquals("7", view.queryParameter("zbid"));
        SharedPreferences prefs = activity.getSharedPreferences("wis_defaults", 0);
        assertTrue(prefs.getString("wis_i_3", "").startsWith("7 "));

        dialog.findViewById(R.id.wisokBtn).performClick();
        assertTrue(prefs.getString("wis_c_7", "").startsWith("1 "));
        HttpUrl click = server.takeRequest().getRequestUrl();
        assertEquals("c", click.queryParameter("a"));
        assertEquals("7", click.queryParameter("zbid"));
    }
}
