package mivetra.android_wis;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import java.util.ArrayList;
import org.json.JSONObject;
import mivetra.android_wis.request.RequestQueue;
import mivetra.android_wis.request.Response;
import mivetra.android_wis.request.VolleyError;
import mivetra.android_wis.request.toolbox.ImageRequest;

public class Mivetra {
    protected static SharedPreferences.Editor editor = null;
    protected static Integer second = 60;
    /**
     * Listeners from every call read this field when they fire, so an older banner's buttons act
     * on whichever dialog the most recent call created.
     */
    private static Dialog dialog;
    /**
     * Replaced on every call. All touch and click listeners below read it when the event arrives,
     * not when they are created.
     */
    private static View imageLayoutView;
    /**
     * Assigned only on the standard-layout path. After a custom-template call it still holds the
     * previous call's view, or null if none was built yet.
     */
    private static View webview;
    private static String cat = "";
    /**
     * Counts closes and cancels across all banners. Nothing in this method resets it, and the
     * image touch handler records a click only while it is below 2.
     */
    static int closecounter = 0;
    /**
     * Must be set before a standard-layout banner is built. queue.add is called without a null
     * check, and the outer catch swallows the exception, so no banner appears.
     */
    protected static RequestQueue queue = null;

    // Reads the banner settings from the JSON object, builds and styles the banner views,
    // shows them and attaches the click and close behaviour.
    protected static void createBanner(
            final Activity activity,
            final String function_name,
            final JSONObject object,
            final Bitmap bitmap
    ) {
        // One catch covers the whole build. Any unparseable colour or number, or a missing view,
        // ends the banner silently. A failure after addContentView leaves the view on screen
        // without the listeners attached further down.
        try {

            String cap = "Caption Text",
                    sub = "Sub Text",
                    btx = "Button Text",
                    xtx = "Cancel Button Text";

            String w = "600px",
                    h = "600px",
                    cfc = "#FFFFFF",
                    sfc = "#FFFFFF",
                    bfc = "#FFFFFF",
                    xfc = "#b3a5a5",
                    cfs = "100px",
                    sfs = "50px",
                    bfs = "40px",
                    xfs = "40px",
                    cBtn = "1",
                    xbgc = "#FFFFFF",
                    bbgc = "#00C42E",
                    coc = "1",
                    zbid = "0",
                    bgc = "#6666FF",
                    rtn = "1",
                    mrgLeft = "10",
                    mrgRight = "10",
                    mrgTop = "10",
                    mrgBottom = "10",
                    cBtnClr = "#ffffff",
                    cBtnTop = "", cBtnBottom = "", cBtnLeft = "",
                    cBtnRight = "", cBtnW = "30px", cBtnH = "30px",
                    cBtnImg = "",
                    bbr = "1", bbrclr = "#ffffff", bbrst = "0px",
                    bbrrd = "3px",
                    opacity = "1", okBtnbr = "1", okBtnbrclr = "#ffffff",
                    okBtnbrst = "0px", okBtnbrrd = "3px", xBtnbr = "1",
                    xBtnbrclr = "#ffffff", xBtnbrst = "0px", xBtnbrrd = "3px", cBtnbr = "1",
                    cBtnbrclr = "0", cBtnbrst = "0px", cBtnbrrd = "3px",
                    cBtntxt = "×", cBtnfs = "25px", ccc = "0", c10 = "", slc = "";
            Integer oktmp = 0;

            String bc = "";

            String tpl = "", //template
                    c8 = "";

            // bc selects the notification styles tested throughout (nt, nts, nth, nti, ntimg). It
            // is also kept in the static cat.
            bc = tryCatch(bc, "bc", "", object);
            cat = bc;
            ccc = tryCatch(ccc, "ccc", "0", object);
            c10 = tryCatch(c10, "c10", "", object);
            bgc = tryCatch(bgc, "bgc", "#6666FF", object);
            cap = tryCatch(cap, "cap", "", object);
            sub = tryCatch(sub, "sub", "", object);
            btx = tryCatch(btx, "btx", "", object);
            xtx = tryCatch(xtx, "xtx", "", object);

            // With a bitmap, its pixel size is the fallback for w and h, so an unsized image keeps
            // its own proportions. Without one the fallback is a 600px square.
            if (bitmap != null) {
                w = tryCatch(w, "w", String.valueOf(bitmap.getWidth()), object);
                h = tryCatch(h, "h", String.valueOf(bitmap.getHeight()), object);
            } else {
                w = tryCatch(w, "w", "600px", object);
                h = tryCatch(h, "h", "600px", object);
            }

            cfc = tryCatch(cfc, "cfc", "#FFFFFF", object);
            sfc = tryCatch(sfc, "sfc", "#FFFFFF", object);
            bfc = tryCatch(bfc, "bfc", "#000000", object);
            xfc = tryCatch(xfc, "xfc", "#b3a5a5", object);

            sfs = tryCatch(sfs, "sfs", "21px", object);
            cfs = tryCatch(cfs, "cfs", "35px", object);
            bfs = tryCatch(bfs, "bfs", "16px", object);
            xfs = tryCatch(xfs, "xfs", "16px", object);

            // The nt and nts styles read the four font sizes again, with smaller fallbacks.
            if (bc.equals("nt") || bc.equals("nts")) {
                sfs = tryCatch(sfs, "sfs", "12px", object);
                cfs = tryCatch(cfs, "cfs", "15px", object);
                bfs = tryCatch(bfs, "bfs", "12px", object);
                xfs = tryCatch(xfs, "xfs", "12px", object);
            }

            cBtn = tryCatch(cBtn, "cBtn", "1", object);
            coc = tryCatch(coc, "coc", "1", object);
            xbgc = tryCatch(xbgc, "xbgc", "#FFFFFF", object);
            bbgc = tryCatch(bbgc, "bbgc", "#FFFFFF", object);
            rtn = tryCatch(rtn, "rtn", "1", object);
            mrgLeft = tryCatch(mrgLeft, "mrgLeft", "10px", object);
            mrgRight = tryCatch(mrgLeft, "mrgRight", "10px", object);
            mrgTop = tryCatch(mrgLeft, "mrgTop", "10px", object);
            mrgBottom = tryCatch(mrgLeft, "mrgBottom", "10px", object);


            cBtnImg = tryCatch(cBtnImg, "cBtnImg", "", object);
            cBtnTop = tryCatch(cBtnTop, "cBtnTop", "0", object);
            cBtnRight = tryCatch(cBtnRight, "cBtnRight", "0", object);
            cBtnBottom = tryCatch(cBtnBottom, "cBtnBottom", "0", object);
            cBtnLeft = tryCatch(cBtnLeft, "cBtnLeft", "0", object);
            cBtnW = tryCatch(cBtnW, "cBtnW", "0px", object);
            cBtnH = tryCatch(cBtnH, "cBtnH", "0px", object);
            cBtnClr = tryCatch(cBtnClr, "cBtnClr", "#ffffff", object);
            c8 = tryCatch(c8, "c8", "std", object);
            // tpl falls back to c8, which in turn falls back to "std", the value that selects the
            // built-in layout.
            tpl = tryCatch(tpl, "tpl", c8, object);
            slc = tryCatch(slc, "slc", "", object);

            //Banner Border
            bbr = tryCatch(bbr, "bbr", "0", object);
            bbrclr = tryCatch(bbrclr, "bbrclr", "#ffffff", object);
            bbrst = tryCatch(bbrst, "bbrst", "0px", object);
            bbrrd = tryCatch(bbrrd, "bbrrd", "3px", object);

            //Ok Button Border
            okBtnbr = tryCatch(okBtnbr, "okBtnbr", "1", object);
            okBtnbrclr = tryCatch(okBtnbrclr, "okBtnbrclr", "#fefefe", object);
            okBtnbrst = tryCatch(okBtnbrst, "okBtnbrst", "1px", object);
            okBtnbrrd = tryCatch(okBtnbrrd, "okBtnbrrd", "8px", object);

            //X Button Border
            xBtnbr = tryCatch(xBtnbr, "xBtnbr", "1", object);
            xBtnbrclr = tryCatch(xBtnbrclr, "xBtnbrclr", "#fefefe", object);
            xBtnbrst = tryCatch(xBtnbrst, "xBtnbrst", "1px", object);
            xBtnbrrd = tryCatch(xBtnbrrd, "xBtnbrrd", "8px", object);

            //Close Button
            cBtnbr = tryCatch(cBtnbr, "cBtnbr", "0", object);
            cBtnbrclr = tryCatch(cBtnbrclr, "cBtnbrclr", "#ffffff", object);
            cBtnbrst = tryCatch(cBtnbrst, "cBtnbrst", "0px", object);
            cBtnbrrd = tryCatch(cBtnbrrd, "cBtnbrrd", "0px", object);
            cBtntxt = tryCatch(cBtntxt, "cBtntxt", "×", object);
            cBtnfs = tryCatch(cBtnfs, "cBtnfs", "25px", object);

            // The JSON key is "opc". The value goes to setAlpha, so it must parse as a float, and
            // setAlpha expects 0 to 1.
            opacity = tryCatch(opacity, "opc", "1", object);

            int mright = 10;
            int mleft = 10;
            int mtop = 10;
            int mbottom = 10;

            //Close Button Position/Dimensions
            int top = 0, right = 0, left = 0, bottom = 0, positionX = 0, positionY = 0;
            int closewidth = 0, closeheight = 0, resourceID;

            // getIdentifier returns 0 when the package has no layout named tpl. That 0 sends the
            // build down the standard-layout path even when tpl is not "std".
            resourceID = activity.getResources().getIdentifier(tpl, "layout", activity.getPackageName());
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // Computed from the raw w and h strings, before they are converted to pixels below.
            float ratio = findRatio(w, h, bitmap);

            // Border, radius and font-size values lose their "p" suffix and become pixels through
            // density(). A value that is still not a number stays a string. The isNumeric checks
            // later skip it, which leaves a stroke or radius of 0 and the view's own font size.
            bbrst = substring(bbrst, "p");
            if (isNumeric(bbrst)) {
                bbrst = String.valueOf(density(Integer.valueOf(Integer.parseInt(bbrst)), activity));
            }
            bbrrd = substring(bbrrd, "p");
            if (isNumeric(bbrrd)) {
                bbrrd = String.valueOf(density(Integer.valueOf(Integer.parseInt(bbrrd)), activity));
            }
            okBtnbrst = substring(okBtnbrst, "p");
            if (isNumeric(okBtnbrst)) {
                okBtnbrst = String.valueOf(density(Integer.valueOf(Integer.parseInt(okBtnbrst)), activity));
            }
            okBtnbrrd = substring(okBtnbrrd, "p");
            if (isNumeric(okBtnbrrd)) {
                okBtnbrrd = String.valueOf(density(Integer.valueOf(Integer.parseInt(okBtnbrrd)), activity));
            }
            xBtnbrst = substring(xBtnbrst, "p");
            if (isNumeric(xBtnbrst)) {
                xBtnbrst = String.valueOf(density(Integer.valueOf(Integer.parseInt(xBtnbrst)), activity));
            }
            xBtnbrrd = substring(xBtnbrrd, "p");
            if (isNumeric(xBtnbrrd)) {
                xBtnbrrd = String.valueOf(density(Integer.valueOf(Integer.parseInt(xBtnbrrd)), activity));
            }

            cBtnbrst = substring(cBtnbrst, "p");
            if (isNumeric(cBtnbrst)) {
                cBtnbrst = String.valueOf(density(Integer.valueOf(Integer.parseInt(cBtnbrst)), activity));
            }
            cBtnbrrd = substring(cBtnbrrd, "p");
            if (isNumeric(cBtnbrrd)) {
                cBtnbrrd = String.valueOf(density(Integer.valueOf(Integer.parseInt(cBtnbrrd)), activity));
            }

            cBtnfs = substring(cBtnfs, "p");
            if (isNumeric(cBtnfs)) {
                cBtnfs = String.valueOf(density(Integer.valueOf(Integer.parseInt(cBtnfs)), activity));
            }

            bfs = substring(bfs, "p");
            if (isNumeric(bfs)) {
                bfs = String.valueOf(density(Integer.valueOf(Integer.parseInt(bfs)), activity));
            }
            cfs = substring(cfs, "p");
            if (isNumeric(cfs)) {
                cfs = String.valueOf(density(Integer.valueOf(Integer.parseInt(cfs)), activity));
            }
            sfs = substring(sfs, "p");
            if (isNumeric(sfs)) {
                sfs = String.valueOf(density(Integer.valueOf(Integer.parseInt(sfs)), activity));
            }
            xfs = substring(xfs, "p");
            if (isNumeric(xfs)) {
                xfs = String.valueOf(density(Integer.valueOf(Integer.parseInt(xfs)), activity));
            }

            //W and H
            if (w.contains("p")) {
                w = substring(w, "p");
                if (isNumeric(w)) {
                    w = String.valueOf(density(Integer.valueOf(Integer.parseInt(w)), activity));
                    if (isNumeric(rtn)) {
                        w = String.valueOf(Integer.parseInt(w) / Integer.parseInt(rtn));
                    }
                }
            } else if (w.contains("%")) {
                w = substring(w, "%");
                if (isNumeric(w)) {
                    w = findPercentage(displaymetrics.widthPixels, w);
                }
            } else if (isNumeric(w)) {
                w = String.valueOf(density(Integer.valueOf(Integer.parseInt(w)), activity));
            } else {
                w = String.valueOf(density(Integer.valueOf(600), activity));
            }

            // Same rules as w, with the percentage taken of the screen height.
            if (h.contains("p")) {
                h = substring(h, "p");
                if (isNumeric(h)) {
                    h = String.valueOf(density(Integer.valueOf(Integer.parseInt(h)), activity));
                    if (isNumeric(rtn)) {
                        h = String.valueOf(Integer.parseInt(h) / Integer.parseInt(rtn));
                    }
                }
            } else if (h.contains("%")) {
                h = substring(h, "%");
                if (isNumeric(h)) {
                    h = findPercentage(displaymetrics.heightPixels, h);
                }
            } else if (isNumeric(h)) {
                h = String.valueOf(density(Integer.valueOf(Integer.parseInt(h)), activity));
            } else {
                h = String.valueOf(density(Integer.valueOf(600), activity));
            }

            // banner margins

            mrgLeft = substring(mrgLeft, "p");
            mrgRight = substring(mrgRight, "p");
            mrgBottom = substring(mrgBottom, "p");
            mrgTop = substring(mrgTop, "p");

            if (isNumeric(mrgLeft)) {
                mleft = Integer.parseInt(mrgLeft);
            }
            if (isNumeric(mrgBottom)) {
                mbottom = Integer.parseInt(mrgBottom);
            }
            if (isNumeric(mrgRight)) {
                mright = Integer.parseInt(mrgRight);
            }
            if (isNumeric(mrgTop)) {
                mtop = Integer.parseInt(mrgTop);
            }

            // Offsets and size lose their "p" suffix. In the checks below "0" means not set, so a
            // deliberate zero offset is treated as absent.
            cBtnBottom = substring(cBtnBottom, "p");
            cBtnLeft = substring(cBtnLeft, "p");
            cBtnRight = substring(cBtnRight, "p");
            cBtnTop = substring(cBtnTop, "p");
            cBtnW = substring(cBtnW, "p");
            cBtnH = substring(cBtnH, "p");

            Bitmap closeButonBtmap = null;

            // Protocol-relative URLs starting with "//" get "https:" in front, so getImageFromURL
            // and the ImageRequest below both receive an absolute URL.
            if (cBtnImg.startsWith("//")) {
                cBtnImg = "https:" + cBtnImg;
            }

            // A failure here only leaves closeButonBtmap null. The image is requested again,
            // asynchronously, further down.
            try {
                closeButonBtmap = getImageFromURL(cBtnImg);

            } catch (Exception ex) {
                ex.getMessage();
            }

            TextView subT = null,
                    capT = null;
            Button okBtn = null,
                    xBtn = null,
                    closeBtn = null;
            ImageView image = null;
            View hidden = null;
            WebView web = null;
            WebViewClient viewClient = null;
            View layoutView = null;

            // The usable area is the screen height minus the status bar and the vertical margins,
            // and the screen width minus the horizontal margins. Example: 1920 px high, a 72 px
            // status bar and margins of 24 px each after density() give 1920 - 72 - 48 = 1800.
            int statusBarHeight = 0;
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            Integer height = displaymetrics.heightPixels - statusBarHeight;

            {
                height = height - density(mtop, activity);
                height = height - density(mbottom, activity);
            }
            Integer width = displaymetrics.widthPixels;

            {
                width = width - density(mleft, activity);
                width = width - density(mright, activity);
            }

            // A non-numeric w or h reaches finalMetrics as 0.
            Integer localW = 0;
            if (isNumeric(w)) {
                localW = Integer.parseInt(w);
            }
            Integer localH = 0;
            if (isNumeric(h)) {
                localH = Integer.parseInt(h);
            }
            Pair<String, String> pairMetrics;
            // The returned pair replaces w and h. From here on both are read with
            // Integer.parseInt, so they must be plain integer strings.
            pairMetrics = finalMetrics(width, height, localW, localH, ratio);
            w = pairMetrics.first;
            h = pairMetrics.second;

            LayoutInflater inflater = activity.getLayoutInflater();

            // Custom template: the layout named tpl is inflated and its parts are found through
            // their tags.
            if (!tpl.equals("std") && resourceID != 0) {
                if (resourceID != 0) {
                    layoutView = (View) inflater.inflate(resourceID, null);
                }
                ArrayList<String> contentlist = new ArrayList<>();
                if (layoutView != null) {
                    contentlist = listOfViewByTag(layoutView, "", contentlist);
                }

                // Each entry is split on "!" and the second part is parsed as the view id. Markers
                // are matched by substring, and a later match for the same marker overwrites an
                // earlier one.
                for (int a = 0; layoutView != null && a < contentlist.size(); a++) {
                    {
                        if (contentlist.get(a).contains("wis_okbutton")) {
                            String[] id = contentlist.get(a).split("!");
                            okBtn = (Button) layoutView.findViewById(Integer.parseInt(id[1]));
                        }
                        if (contentlist.get(a).contains("wis_cancelbutton")) {
                            String[] id = contentlist.get(a).split("!");
                            xBtn = (Button) layoutView.findViewById(Integer.parseInt(id[1]));
                        }
                        if (contentlist.get(a).contains("wis_closebutton")) {
                            String[] id = contentlist.get(a).split("!");
                            closeBtn = (Button) layoutView.findViewById(Integer.parseInt(id[1]));
                        }
                        if (contentlist.get(a).contains("wis_image")) {
                            String[] id = contentlist.get(a).split("!");
                            image = (ImageView) layoutView.findViewById(Integer.parseInt(id[1]));
                        }
                        if (contentlist.get(a).contains("wis_caption")) {
                            String[] id = contentlist.get(a).split("!");
                            capT = (TextView) layoutView.findViewById(Integer.parseInt(id[1]));
                        }
                        if (contentlist.get(a).contains("wis_sub")) {
                            String[] id = contentlist.get(a).split("!");
                            subT = (TextView) layoutView.findViewById(Integer.parseInt(id[1]));
                        }
                    }

                }
                // In a custom template only the image is styled. Buttons and texts keep the
                // template's look and only get their text further down.
                if (bitmap != null && image != null) {
                    image.setImageBitmap(bitmap);
                } else if (image != null) {
                    try {

                        if (bc.equals("nt") || bc.equals("nth") || bc.equals("nts") || bc.equals("nti")) {
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                image.setBackground(activity.getResources().getDrawable(R.drawable.wis_banner_bg, null));
                            } else {
                                image.setBackground(activity.getResources().getDrawable(R.drawable.wis_banner_bg));
                            }
                            // The background is cast to GradientDrawable so its colour can change.
                            // If the cast fails, the cancel button is tinted instead.
                            GradientDrawable layout_shape = null;
                            try {
                                layout_shape = (GradientDrawable) image.getBackground();
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                            if (layout_shape != null) {
                                layout_shape.setColor(Color.parseColor(bgc));
                            } else {
                                if (xBtn != null) {
                                    Drawable x_drawable = xBtn.getBackground();
                                    x_drawable.setColorFilter(Color.parseColor(xbgc), PorterDuff.Mode.SRC_IN);
                                    xBtn.setBackground(x_drawable);
                                }
                            }
                        } else {
                            image.setBackgroundColor(Color.parseColor(bgc));
                        }
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                }

            } else {
                // Built-in layout. Both layers are inflated fresh, and the static webview is
                // replaced on every such call.
                layoutView = inflater.inflate(R.layout.wis_banner_layer, null);
                webview = inflater.inflate(R.layout.wis_webview_layer, null);

                hidden = layoutView.findViewById(R.id.wisHiddenImg);
                image = layoutView.findViewById(R.id.wisimageView2);
                subT = layoutView.findViewById(R.id.wissubTxt);
                capT = layoutView.findViewById(R.id.wiscapTxt);
                okBtn = layoutView.findViewById(R.id.wisokBtn);
                xBtn = layoutView.findViewById(R.id.wisxBtn);
                closeBtn = layoutView.findViewById(R.id.wiscloseBtn);

                // Radius and stroke widths were already converted to pixels above. Non-numeric
                // ones stay 0.
                float radius = 0;
                int stroke = 0;

                if (isNumeric(bbrrd)) {
                    radius = Float.parseFloat(bbrrd);
                }
                if (isNumeric(bbrst)) {
                    stroke = Integer.parseInt(bbrst);
                }

                float ok_radius = 0;
                int ok_stroke = 0;
                if (isNumeric(okBtnbrrd)) {
                    ok_radius = Float.parseFloat(okBtnbrrd);
                }
                if (isNumeric(okBtnbrst)) {
                    ok_stroke = Integer.parseInt(okBtnbrst);
                }

                float xBtn_radius = 0;
                int xBtn_stroke = 0;
                if (isNumeric(xBtnbrrd)) {
                    xBtn_radius = Float.parseFloat(xBtnbrrd);
                }
                if (isNumeric(xBtnbrst)) {
                    xBtn_stroke = Integer.parseInt(xBtnbrst);
                }

                float cBtn_radius = 0;
                int cBtn_stroke = 0;
                if (isNumeric(cBtnbrrd)) {
                    cBtn_radius = Float.parseFloat(cBtnbrrd);
                }
                if (isNumeric(cBtnbrst)) {
                    cBtn_stroke = Integer.parseInt(cBtnbrst);
                }

                // For these kinds, the close button inside the web layer is the one that gets
                // styled and wired below.
                if (function_name.equals("svc") || function_name.equals("lbcs") || bc.equals("nth")) {
                    closeBtn = webview.findViewById(R.id.wisweb_close);
                }
                // Only these kinds get a WebView. For every other kind web stays null.
                if (function_name.equals("svc") || function_name.equals("lbcs") || function_name.equals("aich") || bc.equals("nth")) {

                    web = webview.findViewById(R.id.wiswebview);

                    ProgressBar progress = (ProgressBar) webview.findViewById(R.id.wisprogressbar);

                    int ptmp = 0;
                    ptmp = density(Integer.valueOf(40), activity);

                    // The spinner is a density(40) + 5 px square, centred in the web layer.
                    RelativeLayout.LayoutParams pParams =
                            new RelativeLayout
                                    .LayoutParams(ptmp + 5, ptmp + 5);

                    pParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    pParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    progress.setLayoutParams(pParams);

                    viewClient = new WebViewClient() {

                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        public boolean shouldOverrideUrlLoading(
                                WebView view,
                                WebResourceRequest request
                        ) {

                            // http and https links stay inside the WebView. Any other scheme, such
                            // as tel: or mailto:, goes to an ACTION_VIEW intent. startActivity
                            // throws if no app handles it, and nothing here catches that.
                            // Returning true tells the WebView the request was handled here.
                            if (request.getUrl()
                                    .toString().contains("http://") ||
                                    request.getUrl()
                                            .toString().contains("https://")) {
                                view.loadUrl(request.getUrl().toString());
                            } else {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(request.getUrl());
                                activity.startActivity(intent);
                            }

                            return true;

                        }

                        @Override
                        public void onPageStarted(
                                WebView view,
                                String url,
                                Bitmap favicon
                        ) {

                            super.onPageStarted(
                                    view,
                                    url,
                                    favicon
                            );

                            // Shown on every page start, including pages opened from links, and
                            // hidden again when the page finishes.
                            progress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(
                                WebView view,
                                String url
                        ) {

                            super.onPageFinished(
                                    view,
                                    url
                            );

                            progress.setVisibility(View.GONE);
                        }

                    };

                    web.setWebViewClient(viewClient);
                    // DOM storage and JavaScript are on for every web kind.
                    web.getSettings()
                            .setDomStorageEnabled(true);
                    web.getSettings()
                            .setJavaScriptEnabled(true);

                }

                GradientDrawable ok_shape = null,
                        xBtn_shape = null,
                        cBtn_shape = null;

                // A background cast can fail, or hit a null button. The shape then stays null and
                // the colour-filter fallback below is used.
                try {

                    ok_shape = (GradientDrawable) okBtn.getBackground();

                } catch (Exception ex) {
                    ex.getMessage();

                }

                try {

                    xBtn_shape = (GradientDrawable) xBtn.getBackground();

                } catch (Exception ex) {
                    ex.getMessage();

                }

                try {

                    cBtn_shape = (GradientDrawable) closeBtn.getBackground();
                } catch (Exception ex) {
                    ex.getMessage();
                }

                // Starts at full parent size. Most kinds override this with imageParams further
                // down.
                image.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                ));
                GradientDrawable layout_shape = null;

                View layerView = null;

                // Opacity and the border apply to whichever view carries the content: the WebView,
                // the hidden view for nts, or the image.
                if (function_name.equals("svc") ||
                        function_name.equals("lbcs") ||
                        function_name.equals("aich") ||
                        bc.equals("nth")) {
                    layerView = web;

                } else if (bc.equals("nts")) {
                    layerView = hidden;
                    image.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    layerView = image;
                    image.setCropToPadding(true);
                }
                layerView.setAlpha(Float.parseFloat(opacity));

                // bbr "1" draws the border. The bitmap gets rounded corners with the same radius,
                // and the background shape gets colour, radius and stroke. Padding equal to the
                // stroke keeps the content inside the border, and clipping keeps it inside the
                // rounded outline.
                if (bbr.equals("1")) {

                    if (bitmap != null) {

                        image.setImageBitmap(roundCornerImage(
                                bitmap,
                                radius
                        ));
                    }
                    try {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            layerView.setBackground(activity.getResources().getDrawable(R.drawable.wis_banner_bg, null));
                        } else {
                            layerView.setBackground(activity.getResources().getDrawable(R.drawable.wis_banner_bg));
                        }

                        if (layerView != null) {
                            try {

                                layout_shape = (GradientDrawable) layerView.getBackground();
                                layout_shape.setColor(Color.parseColor(bgc));
                                layout_shape.setCornerRadius(radius);
                                // bbrst is parsed again here. A non-numeric value throws after
                                // colour and radius are set, which skips padding and clipping.
                                layout_shape.setStroke(Integer.parseInt(bbrst), Color.parseColor(bbrclr));
                                layerView.setPadding(stroke, stroke, stroke, stroke);
                                layerView.setClipToOutline(true);

                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                } else {

                    // Without a border, a plain colour sits behind the bitmap.
                    if (bitmap != null) {

                        image.setImageBitmap(bitmap);
                    }

                    image.setBackgroundColor(Color.parseColor(bgc));
                }

                image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // bfs is already in pixels, so COMPLEX_UNIT_PX prevents a second scaling. Button
                // height is that size plus density(20), e.g. 42 + 55 = 97 px where density(20) is
                // 55. oktmp is reused by the slide-in kinds below.
                if (isNumeric(bfs)) {
                    oktmp = Integer.parseInt(bfs);
                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(bfs));
                }

                oktmp = oktmp + density(Integer.valueOf(20), activity);

                RelativeLayout.LayoutParams okParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                oktmp);
                okParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                okParams.setMargins(
                        0,
                        0,
                        density(Integer.valueOf(20), activity),
                        density(Integer.valueOf(20), activity)
                );

                okBtn.setPadding(
                        density(Integer.valueOf(15), activity),
                        density(Integer.valueOf(5), activity),
                        density(Integer.valueOf(15), activity),
                        density(Integer.valueOf(5), activity));
                okBtn.setLayoutParams(okParams);
                try {
                    okBtn.setTextColor(Color.parseColor(bfc));
                    if (ok_shape != null) {
                        ok_shape.setColor(Color.parseColor(bbgc));
                        ok_shape.setCornerRadius(ok_radius);
                        ok_shape.setStroke(ok_stroke, Color.parseColor(okBtnbrclr));
                    } else {
                        Drawable ok_drawable = okBtn.getBackground();
                        ok_drawable.setColorFilter(Color.parseColor(bbgc), PorterDuff.Mode.SRC_IN);
                        okBtn.setBackground(ok_drawable);
                    }

                } catch (Exception ex) {
                    ex.getMessage();
                }

                // Same sizing as the OK button: font size plus density(20), anchored bottom-left
                // with a density(20) margin.
                Integer xtmp = 0;

                if (isNumeric(xfs)) {
                    xtmp = Integer.parseInt(xfs);
                    xBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(xfs));
                }
                xtmp = xtmp + density(Integer.valueOf(20), activity);

                RelativeLayout.LayoutParams xParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                xtmp);
                xParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                xParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                xParams.setMargins(
                        density(Integer.valueOf(20), activity),
                        0,
                        0,
                        density(Integer.valueOf(20), activity)
                );

                xBtn.setPadding(density(Integer.valueOf(15), activity),
                        density(Integer.valueOf(5), activity),
                        density(Integer.valueOf(15), activity),
                        density(Integer.valueOf(5), activity));
                xBtn.setLayoutParams(xParams);
                xBtn.setVisibility(View.VISIBLE);
                try {
                    xBtn.setTextColor(Color.parseColor(xfc));

                    if (xBtn_shape != null) {
                        xBtn_shape.setColor(Color.parseColor(xbgc));
                        xBtn_shape.setCornerRadius(xBtn_radius);
                        xBtn_shape.setStroke(xBtn_stroke, Color.parseColor(xBtnbrclr));
                    } else {
                        Drawable x_drawable = xBtn.getBackground();
                        x_drawable.setColorFilter(Color.parseColor(xbgc), PorterDuff.Mode.SRC_IN);
                        xBtn.setBackground(x_drawable);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }

                try {
                    subT.setTextColor(Color.parseColor(sfc));
                } catch (Exception ex) {
                    ex.getMessage();
                }
                if (isNumeric(sfs)) {
                    subT.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(sfs));
                }

                try {
                    capT.setTextColor(Color.parseColor(cfc));
                } catch (Exception ex) {
                    ex.getMessage();
                }
                if (isNumeric(cfs)) {
                    capT.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(cfs));
                }

                // The two default branches give the same square. Only explicit, numeric, non-zero
                // cBtnW and cBtnH change the size.
                Integer ctmp = 0;
                ctmp = density(Integer.valueOf(40), activity);
                RelativeLayout.LayoutParams cParams = null;
                if (cBtnW.equals("0") ||
                        cBtnH.equals("0") ||
                        !isNumeric(cBtnH) ||
                        !isNumeric(cBtnW)) {
                    if (closeButonBtmap != null) {
                        int cwh = density(Integer.valueOf(40), activity);
                        cParams =
                                new RelativeLayout.LayoutParams(cwh, cwh);
                    } else {
                        cParams =
                                new RelativeLayout.LayoutParams(ctmp, ctmp);
                    }
                } else {
                    closewidth = density(Integer.parseInt(cBtnW), activity);
                    closeheight = density(Integer.parseInt(cBtnH), activity);
                    cParams = new RelativeLayout.LayoutParams(closewidth, closeheight);
                }

                // Read back from the params because the position arithmetic below subtracts the
                // button's own size.
                closewidth = cParams.width;
                closeheight = cParams.height;

                //Close Button Position
                //This is for Top,Bottom,Right and Left respectively
                //Top
                if (!cBtnTop.equals("0") && isNumeric(cBtnTop)) {
                    // Top wins over bottom, and right wins over left. A positive top is the y
                    // offset. A negative top is also copied into bottom, the button stays at y 0,
                    // and the window is grown below to make room.
                    top = density(Integer.parseInt(cBtnTop), activity);
                    if (top < 0) {
                        bottom = top;
                        positionY = 0;
                    } else {
                        positionY = top;
                    }
                }
                // Bottom
                else if (!cBtnBottom.equals("0") && isNumeric(cBtnBottom)) {
                    // Measured from the bottom edge: y = h - bottom - closeheight, e.g. 1000 - 40
                    // - 80 = 880.
                    bottom = density(Integer.parseInt(cBtnBottom), activity);
                    positionY = Integer.parseInt(h) - bottom - closeheight;
                } else {
                    positionY = 0;
                }
                //Right
                if (!cBtnRight.equals("0") && isNumeric(cBtnRight)) {
                    // Measured from the right edge: x = w - right - closewidth, e.g. 600 - 20 - 80
                    // = 500. A negative right pushes the button past the edge, and the value is
                    // also kept in left.
                    right = density(Integer.parseInt(cBtnRight), activity);
                    if (right < 0) {
                        positionX = Integer.parseInt(w) - right - closewidth;
                        left = right;
                    } else {
                        positionX = Integer.parseInt(w) - right - closewidth;
                    }
                }
                //Left
                else if (!cBtnLeft.equals("0") && isNumeric(cBtnLeft)) {
                    // A negative left pins the button to x 0.
                    left = density(Integer.parseInt(cBtnLeft), activity);
                    if (left < 0) {
                        positionX = 0;
                    } else {
                        positionX = left;
                    }

                } else {
                    // With no horizontal offset, the button sits flush with the right edge.
                    positionX = Integer.parseInt(w) - closewidth;
                }

                // When all four offsets are "0", the button is aligned top-right by layout rules
                // with raw 15 px margins. Otherwise it is placed only by absolute left and top
                // margins.
                if (cBtnTop.equals("0") &&
                        cBtnRight.equals("0") &&
                        cBtnLeft.equals("0") &&
                        cBtnBottom.equals("0")) {
                    if (cBtnTop.equals("0") &&
                            cBtnRight.equals("0") &&
                            cBtnLeft.equals("0") &&
                            cBtnBottom.equals("0")) {
                        cParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        cParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        cParams.setMargins(0, 15, 15, 0);
                    }
                } else {
                    cParams.setMargins(positionX,
                            positionY, 0, 0);

                }

                try {
                    Integer cBtntmp = 0;
                    closeBtn.setText(cBtntxt);
                    if (isNumeric(cBtnfs)) {
                        cBtntmp = Integer.parseInt(cBtnfs);
                        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(cBtnfs));
                    }

                    closeBtn.setTextColor(Color.parseColor(cBtnClr));
                    // With a shape, radius and stroke are set, and a cBtnbrclr of "0" gives a
                    // transparent stroke. Without a shape, the background is tinted with the text
                    // colour.
                    if (cBtn_shape != null) {
                        cBtn_shape.setCornerRadius(cBtn_radius);
                        if (!cBtnbrclr.equals("0")) {
                            cBtn_shape.setStroke(cBtn_stroke, Color.parseColor(cBtnbrclr));
                        } else {
                            cBtn_shape.setStroke(cBtn_stroke, 0);
                        }
                    } else {
                        Drawable cBtn_drawable = closeBtn.getBackground();
                        cBtn_drawable.setColorFilter(Color.parseColor(cBtnClr), PorterDuff.Mode.SRC_IN);
                        closeBtn.setBackground(cBtn_drawable);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }

                final Button finalCloseBtn = closeBtn;
                // Requested even when closeButonBtmap already loaded. A successful response
                // replaces the background and clears the text glyph. A failure is ignored and the
                // glyph stays.
                ImageRequest cir = new ImageRequest(
                        cBtnImg,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                if (response != null) {
                                    BitmapDrawable drawable = new BitmapDrawable(
                                            activity.getResources(),
                                            response
                                    );
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        finalCloseBtn.setBackground(drawable);
                                    } else {
                                        finalCloseBtn.setBackgroundDrawable(drawable);

                                    }
                                    finalCloseBtn.setText("");
                                }
                            }
                        },
                        0, // maxWidth
                        0, // maxHeight
                        ImageView.ScaleType.FIT_XY, // scale type
                        Bitmap.Config.RGB_565, // Image decode configuration
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
                queue.add(cir);
                closeBtn.setLayoutParams(cParams);

                // The banner size. For the dialog kinds it is final at this point.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                //Close Button negative value dimension
                if ((isNumeric(cBtnTop) && Integer.parseInt(cBtnTop) < 0) ||
                        (isNumeric(cBtnRight) && Integer.parseInt(cBtnRight) < 0) ||
                        (isNumeric(cBtnLeft) && Integer.parseInt(cBtnLeft) < 0) ||
                        (isNumeric(cBtnBottom) && Integer.parseInt(cBtnBottom) < 0)
                ) {

                    // A negative offset lets the close button overhang the banner. The window
                    // grows by that amount and the image shifts back inside. Example: right -20 on
                    // a 600 px banner gives w 620 and an image left margin of 10. Top -30 on a 400
                    // px banner gives h 430 and a top margin of 30.
                    if (right < 0) {
                        w = String.valueOf(Integer.parseInt(w) + Math.abs(right));
                        imageParams.leftMargin = Math.abs(right) / 2;
                    }

                    if (top < 0) {
                        h = String.valueOf(Integer.parseInt(h) + Math.abs(top));
                        imageParams.topMargin = Math.abs(top);
                    }

                    if (bottom < 0) {
                        h = String.valueOf(Integer.parseInt(h) + Math.abs(bottom));
                    }
                }
                // These styles keep the image at full parent size.
                if (!(bc.equals("nt") ||
                        bc.equals("nts") ||
                        bc.equals("ntimg") ||
                        bc.equals("nth"))) {
                    image.setLayoutParams(imageParams);
                }

                if (function_name.equals("lbcs")) {
                    web.setLayoutParams(imageParams);
                }

            }

            // Text fields accept HTML. FROM_HTML_MODE_LEGACY is used on N and later, the
            // one-argument call before that.
            if (okBtn != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    okBtn.setText(Html.fromHtml(btx, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    okBtn.setText(Html.fromHtml(btx), TextView.BufferType.SPANNABLE);
                }
            }
            if (xBtn != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    xBtn.setText(Html.fromHtml(xtx, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    xBtn.setText(Html.fromHtml(xtx), TextView.BufferType.SPANNABLE);
                }
            }
            if (capT != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    capT.setText(Html.fromHtml(cap, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    capT.setText(Html.fromHtml(cap), TextView.BufferType.SPANNABLE);
                }
            }
            if (subT != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    subT.setText(Html.fromHtml(sub, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                } else {
                    subT.setText(Html.fromHtml(sub), TextView.BufferType.SPANNABLE);
                }
            }

            // A new dialog is created on every call, including kinds that attach their view to the
            // activity instead of showing the dialog.
            imageLayoutView = layoutView;
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(
                    Window.FEATURE_NO_TITLE
            );
            if (imageLayoutView != null) {
                dialog.setContentView(imageLayoutView);
            }
            // w and h are pixels here. The window takes the banner's size, not the screen's.
            dialog.getWindow().setLayout(Integer.parseInt(w), Integer.parseInt(h));

            // coc "1" or "0" sets cancelability. Any other value keeps Dialog's default, which is
            // cancelable.
            if (isNumeric(coc) && Integer.parseInt(coc) == 1)
                dialog.setCancelable(true);
            else if (isNumeric(coc) && Integer.parseInt(coc) == 0)
                dialog.setCancelable(false);
            // Cancels from back press or an outside touch also count as closes.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closecounter++;
                }
            });

            // Transparent window background, so only the banner's own shape and rounded corners
            // show.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(
                            Color.TRANSPARENT
                    )
            );

            if (function_name.equals("imgtxt")) {

                // Empty texts become INVISIBLE rather than GONE, so the layout keeps their space.
                if (cap == null ||
                        (cap != null && cap.equals(""))) {
                    if (capT != null)
                        capT.setVisibility(View.INVISIBLE);
                }
                if (sub == null ||
                        (sub != null && sub.equals(""))) {
                    if (subT != null)
                        subT.setVisibility(View.INVISIBLE);
                }
                if (btx == null ||
                        (btx != null && btx.equals(""))) {
                    if (okBtn != null)
                        okBtn.setVisibility(View.INVISIBLE);
                }
                if (xtx == null ||
                        (xtx != null && xtx.equals(""))) {
                    if (xBtn != null)
                        xBtn.setVisibility(View.INVISIBLE);
                }
                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                }

                // Showing a dialog for an activity that is finishing can fail to attach its
                // window.
                if (!activity.isFinishing()) {
                    if (imageLayoutView != null) {
                        dialog.show();
                    }
                }

            } else if (function_name.equals("img")) {

                // Image only: all texts and buttons are hidden, and the touch handler below makes
                // the whole banner clickable.
                if (capT != null)
                    capT.setVisibility(View.INVISIBLE);
                if (subT != null)
                    subT.setVisibility(View.INVISIBLE);
                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);
                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                }

                if (!activity.isFinishing()) {
                    if (imageLayoutView != null) {
                        dialog.show();
                    }
                }

            } else if (function_name.equals("svc") || function_name.equals("ajx")) {
                // A touch on a link closes the dialog, finishes this activity and opens the link
                // in another app. Returning false lets the WebView still process the touch.
                web.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        WebView.HitTestResult hr = ((WebView) v).getHitTestResult();

                        if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hr.getExtra()));
                            dialog.dismiss();
                            closecounter++;
                            activity.finish();
                            activity.startActivity(myIntent);
                        }

                        return false;
                    }
                });

                // c10 is loaded as a URL. The web layer then replaces the banner layout as the
                // dialog's content.
                web.loadUrl(c10);
                dialog.setContentView(webview);

                if (closeBtn != null) {
                    if (cBtn.equals("1")) {
                        closeBtn.setVisibility(View.VISIBLE);
                    } else {
                        closeBtn.setVisibility(View.INVISIBLE);
                    }
                }
                if (!activity.isFinishing()) {
                    dialog.show();
                }

            } else if (function_name.equals("cs")) {
                // These kinds hide every part and never show or attach anything.
                if (capT != null)
                    capT.setVisibility(View.INVISIBLE);
                if (subT != null)
                    subT.setVisibility(View.INVISIBLE);
                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);
                if (closeBtn != null)
                    closeBtn.setVisibility(View.INVISIBLE);

            } else if (function_name.equals("csjq")) {
                if (capT != null)
                    capT.setVisibility(View.INVISIBLE);
                if (subT != null)
                    subT.setVisibility(View.INVISIBLE);
                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);
                if (closeBtn != null)
                    closeBtn.setVisibility(View.INVISIBLE);

            } else if (function_name.equals("lbcs")) {

                // The content is generated from the JSON and loaded with an empty base URL. File
                // URLs may not reach other files or origins.
                String html_tag = createHTMLContent(object);

                //Adding Content Data in webview with formated html code "html_tag"
                if (web != null) {

                    if (web.getSettings() != null) {

                        web.getSettings()
                                .setBuiltInZoomControls(true);
                        web.getSettings()
                                .setUseWideViewPort(true);
                        web.getSettings()
                                .setAllowUniversalAccessFromFileURLs(false);
                        web.getSettings()
                                .setAllowFileAccessFromFileURLs(false);
                    }

                    web.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                            if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hr.getExtra()));
                                dialog.dismiss();
                                closecounter++;
                                activity.finish();
                                activity.startActivity(myIntent);
                            }
                            return false;
                        }
                    });
                    web.loadDataWithBaseURL("", html_tag, "text/html", "UTF-8", "");
                }
                dialog.setContentView(webview);

                if (closeBtn != null) {
                    if (cBtn.equals("1")) {
                        closeBtn.setVisibility(View.VISIBLE);
                    } else {
                        closeBtn.setVisibility(View.INVISIBLE);
                    }
                }
                if (!activity.isFinishing()) {
                    if (imageLayoutView != null) {
                        dialog.show();
                    }
                }
            } else if (function_name.equals("br") ||
                    function_name.equals("bc") ||
                    function_name.equals("bl") ||
                    function_name.equals("bs") ||
                    function_name.equals("tl") ||
                    function_name.equals("tr") ||
                    function_name.equals("tc") ||
                    function_name.equals("ts")) {

                // Slide-in text notifications are added to the activity's own content instead of
                // the dialog.
                if (closeBtn != null) {
                    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) density(Integer.valueOf(20), activity));
                }
                // A view can have only one parent, so any earlier attachment is removed before
                // addContentView.
                if (imageLayoutView != null && imageLayoutView.getParent() != null) {
                    ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                }

                // Text is measured at most density(196) wide, or the full screen width for the
                // stretched kinds, so the line counts below reflect wrapping.
                int ntf_width = density(Integer.valueOf(196), activity);

                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ntf_width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                if (function_name.equals("bs") || function_name.equals("ts")) {
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, View.MeasureSpec.AT_MOST);
                }

                {
                    // The button is a little shorter than in the dialog: font size + density(20) -
                    // density(5).
                    oktmp = oktmp - density(Integer.valueOf(5), activity);
                }

                RelativeLayout.LayoutParams okParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                oktmp);

                okParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                okParams.setMargins(
                        density(Integer.valueOf(10), activity),
                        density(Integer.valueOf(10), activity),
                        density(Integer.valueOf(10), activity),
                        density(Integer.valueOf(10), activity)
                );

                if (okBtn != null) {

                    okBtn.setLayoutParams(okParams);
                    okBtn.measure(widthMeasureSpec, heightMeasureSpec);
                }

                RelativeLayout.LayoutParams capParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                capParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                capParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                capParams.setMargins(
                        density(Integer.valueOf(10), activity),
                        density(Integer.valueOf(10), activity),
                        density(Integer.valueOf(10), activity),
                        density(Integer.valueOf(5), activity)
                );

                if (capT != null) {

                    capT.setLayoutParams(capParams);
                    capT.setGravity(Gravity.LEFT);
                    capT.measure(widthMeasureSpec, heightMeasureSpec);
                }

                RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                subParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                subParams.addRule(RelativeLayout.ALIGN_LEFT);

                if (capT != null) {
                    subParams.addRule(RelativeLayout.BELOW, capT.getId());
                }
                subParams.setMargins(
                        density(Integer.valueOf(10), activity),
                        0,
                        density(Integer.valueOf(10), activity),
                        density(Integer.valueOf(10), activity)
                );

                if (subT != null) {
                    subT.setGravity(Gravity.LEFT);
                    subT.setPadding(0, 0, 0, density(Integer.valueOf(7), activity));
                    subT.setLayoutParams(subParams);
                    subT.measure(widthMeasureSpec, heightMeasureSpec);
                }

                // Height is estimated from wrapped lines: per field, lines × line height / scale
                // factor, plus 50; it is 30 when no field has text. density() then turns the sum
                // into pixels. Example with factor 2.0: caption 2 × ceil(40/2) = 40, sub 3 ×
                // ceil(30/2) = 45, button 1 × 36/2 = 18; the total is 103 + 50 = 153.
                float scale_factor = calculateDensityCoefficent(activity);

                double c_width = 0.0, s_width = 0.0, o_width = 0.0;

                if (capT != null) {
                    c_width = capT.getLineCount();
                }
                if (subT != null) {
                    s_width = subT.getLineCount();
                }
                if (okBtn != null) {
                    o_width = okBtn.getLineCount();
                }

                // The measure() calls above must run first, because getLineCount reads the text
                // layout that measuring creates.
                double calculated_height1 = 0.0;
                if (cap != null && !cap.equals("") && capT != null) {
                    calculated_height1 += c_width * Math.ceil((double) capT.getLineHeight() / scale_factor);
                }

                if (sub != null && !sub.equals("") && subT != null) {
                    calculated_height1 += s_width * Math.ceil((double) subT.getLineHeight() / scale_factor);
                }
                if (btx != null && !btx.equals("") && okBtn != null) {
                    calculated_height1 += o_width * (Math.ceil(okBtn.getLineHeight())) / scale_factor;
                }

                if (calculated_height1 == 0) {
                    calculated_height1 = 30.0;
                } else {
                    calculated_height1 += 50.0;
                }

                // Fixed width of density(216), wider than the density(196) measuring limit.
                w = String.valueOf(density(Integer.valueOf(216), activity));
                h = String.valueOf(density(Integer.valueOf((int) calculated_height1), activity));

                // Empty fields are removed from their parent as well as hidden, so they take no
                // space in the notification.
                if (cap == null ||
                        (cap != null && cap.equals(""))) {
                    if (capT != null) {
                        capT.setVisibility(View.INVISIBLE);
                        if (capT.getParent() != null && capT.getParent() instanceof ViewGroup) {
                            ((ViewGroup) capT.getParent()).removeView(capT);
                        }
                    }
                }
                if (sub == null ||
                        (sub != null && sub.equals(""))) {
                    if (subT != null) {
                        subT.setVisibility(View.INVISIBLE);
                        if (subT.getParent() != null && subT.getParent() instanceof ViewGroup) {
                            ((ViewGroup) subT.getParent()).removeView(subT);
                        }
                    }
                }
                if (btx == null ||
                        (btx != null && btx.equals(""))) {
                    if (okBtn != null) {
                        okBtn.setVisibility(View.INVISIBLE);
                        if (okBtn.getParent() != null && okBtn.getParent() instanceof ViewGroup) {
                            ((ViewGroup) okBtn.getParent()).removeView(okBtn);
                        }
                    }
                }
                if (xtx == null ||
                        (xtx != null && xtx.equals(""))) {
                    if (xBtn != null) {
                        xBtn.setVisibility(View.INVISIBLE);
                        if (xBtn.getParent() != null && xBtn.getParent() instanceof ViewGroup) {
                            ((ViewGroup) xBtn.getParent()).removeView(xBtn);
                        }
                    }
                }
                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                    if (closeBtn.getParent() != null && closeBtn.getParent() instanceof ViewGroup) {
                        ((ViewGroup) closeBtn.getParent()).removeView(closeBtn);
                    }
                }

                // Sizes are in pixels. The "s" kinds stretch to full width and keep the same
                // height.
                FrameLayout.LayoutParams br = null;
                br = new FrameLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                Animation animation1 = null;

                // A "t" suffix slides down from the top and a "b" suffix slides up from the
                // bottom. l, c and r pick the horizontal edge, and s stretches to full width.
                if (function_name.equals("tl")) {
                    br.gravity = Gravity.LEFT | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                } else if (function_name.equals("tc")) {
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("tr")) {
                    br.gravity = Gravity.RIGHT | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("ts")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("bl")) {
                    br.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("bc")) {
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("br")) {
                    br.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("bs")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                }

                if (animation1 != null) {
                    imageLayoutView.startAnimation(animation1);
                }

                // Centred kinds only get the margin on their own edge. All other kinds get all
                // four margins.
                if (function_name.equals("bc") || function_name.equals("tc")) {
                    if (function_name.equals("bc")) {
                        br.setMargins(0, 0, 0, density(mbottom, activity));
                    } else if (function_name.equals("tc")) {
                        br.setMargins(0, density(mtop, activity), 0, 0);
                    }
                } else {
                    br.setMargins(
                            density(mleft, activity),
                            density(mtop, activity),
                            density(mright, activity),
                            density(mbottom, activity));
                }

                ViewGroup cont = (ViewGroup) activity
                        .getWindow()
                        .getDecorView();
                // Attached over the activity content. It stays until a close handler removes it.
                activity.addContentView(imageLayoutView, br);

            } else if (function_name.equals("aich")) {

                // The web content is placed inside an existing FrameLayout of the activity, chosen
                // by slc. With no match, nothing is shown.
                String html_tag = createHTMLContent(object);

                // Find the FrameLayout matching the selector

                ViewGroup frame = null;
                ViewGroup cont = (ViewGroup) activity
                        .getWindow()
                        .getDecorView();

                ArrayList viewlist = new ArrayList<>();
                viewlist = listOfSubview(cont, "", viewlist);
                String l_name = "FrameLayout";
                {
                    for (int i = 0; i < viewlist.size(); i++) {
                        // A frame is used only when slc is non-empty and some subview's text form
                        // contains both slc and "FrameLayout".
                        if (!slc.equals("") && viewlist.get(i).toString().contains(slc) && viewlist.get(i).toString().contains(l_name)) {
                            frame = returnLayout(cont, "", new ArrayList<String>(), slc, l_name);
                            break;
                        }
                    }
                }

                //Adding the webview into the found FrameLayout
                if (frame != null) {
                    frame.setVisibility(View.VISIBLE);

                    {
                        if (web.getSettings() != null) {
                            web.setVerticalScrollBarEnabled(false);
                            web.setHorizontalScrollBarEnabled(false);
                            web.getSettings()
                                    .setAllowUniversalAccessFromFileURLs(false);
                            web.getSettings()
                                    .setAllowFileAccessFromFileURLs(false);
                        }
                    }

                    int marginleft = 0,
                            marginright = 0,
                            margintop = 0,
                            marginbottom = 0;

                    // Here the margins go through density(). The frame receives them only if its
                    // params support margins.
                    if (isNumeric(mrgLeft)) {
                        marginleft = density(Integer.parseInt(mrgLeft), activity);
                    }
                    if (isNumeric(mrgTop)) {
                        margintop = density(Integer.parseInt(mrgTop), activity);
                    }
                    if (isNumeric(mrgRight)) {
                        marginright = density(Integer.parseInt(mrgRight), activity);
                    }
                    if (isNumeric(mrgBottom)) {
                        marginbottom = density(Integer.parseInt(mrgBottom), activity);
                    }

                    if (web != null) {
                        web.loadDataWithBaseURL("", html_tag, "text/html", "UTF-8", "");
                    }
                    if (frame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
                        p.setMargins(marginleft, margintop, marginright, marginbottom);
                        frame.requestLayout();
                    }
                    frame.setVerticalScrollBarEnabled(false);
                    frame.setHorizontalScrollBarEnabled(false);

                    // Detach from any earlier parent before adding to the frame.
                    if (web != null && web.getParent() != null) {
                        ((ViewGroup) web.getParent()).removeView(web);
                    }
                    if (web != null) {
                        frame.addView(web);
                        web.setOnTouchListener(new View.OnTouchListener() {
                            // clickflag makes this listener record the click cookie and call
                            // _clink only on its first touch.
                            int value = 0;
                            boolean clickflag = true;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                value++;
                                WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                                if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hr.getExtra()));
                                    dialog.dismiss();
                                    closecounter++;
                                    activity.finish();
                                    activity.startActivity(myIntent);
                                }
                                if (clickflag) {
                                    saveClickCookie(object);
                                    _clink(object);
                                    clickflag = false;
                                }
                                // Returning true for ACTION_MOVE consumes drags, so the embedded
                                // page does not scroll. Other events pass through.
                                return event.getAction() == MotionEvent.ACTION_MOVE;
                            }
                        });
                    }
                }

            } else if (function_name.equals("nibl") ||
                    function_name.equals("nibr") ||
                    function_name.equals("nibc") ||
                    function_name.equals("nibs") ||
                    function_name.equals("nitl") ||
                    function_name.equals("nitr") ||
                    function_name.equals("nitc") ||
                    function_name.equals("nits")) {

                if (closeBtn != null)
                    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) density(Integer.valueOf(20), activity));
                if (imageLayoutView != null && imageLayoutView.getParent() != null) {
                    ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                }
                // 216 is a raw value here, not passed through density(). The fitted size is
                // converted afterwards.
                int max_width = 216, max_height = 0;

                if (bitmap != null) {
                    max_height = bitmap.getHeight();
                }
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(max_width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                // The stretched kinds fit against the full usable area, which is already in
                // pixels, so their second result is used without density().
                if (function_name.equals("nibs") || function_name.equals("nits")) {
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, View.MeasureSpec.AT_MOST);
                    max_width = width;
                    max_height = height;
                }
                // Without a bitmap, w and h keep the values fitted earlier.
                if (bitmap != null && image != null) {
                    float aspect_ratio = findRatio("", "", bitmap);

                    Pair<String, String> ntimg = finalMetrics(max_width, max_height, bitmap.getWidth(), bitmap.getHeight(), aspect_ratio);

                    w = String.valueOf(density(Integer.valueOf(Integer.parseInt(ntimg.first)), activity));
                    h = String.valueOf(density(Integer.valueOf(Integer.parseInt(ntimg.second)), activity));

                    if (function_name.equals("nibs") || function_name.equals("nits")) {
                        Pair<String, String> nis;
                        nis = finalMetrics(max_width, max_height, max_width + 1, bitmap.getHeight(), aspect_ratio);

                        w = nis.first;
                        h = nis.second;
                    }
                }

                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }

                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                    if (closeBtn.getParent() != null && closeBtn.getParent() instanceof ViewGroup) {
                        ((ViewGroup) closeBtn.getParent()).removeView(closeBtn);
                    }
                }

                FrameLayout.LayoutParams br = null;
                br = new FrameLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                Animation animation1 = null;

                if (function_name.equals("nitl")) {
                    br.gravity = Gravity.LEFT | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                } else if (function_name.equals("nitc")) {
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nitr")) {
                    br.gravity = Gravity.RIGHT | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nits")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nibl")) {
                    br.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nibc")) {
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nibr")) {
                    br.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nibs")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                }

                if (animation1 != null) {
                    imageLayoutView.startAnimation(animation1);
                }

                if (function_name.equals("nibc") || function_name.equals("nitc")) {
                    if (function_name.equals("nibc")) {
                        br.setMargins(0, 0, 0, density(mbottom, activity));
                    } else if (function_name.equals("nitc")) {
                        br.setMargins(0, density(mtop, activity), 0, 0);
                    }
                } else {
                    br.setMargins(density(mleft, activity), density(mtop, activity), density(mright, activity), density(mbottom, activity));
                }

                if (capT != null)
                    capT.setVisibility(View.INVISIBLE);
                if (subT != null)
                    subT.setVisibility(View.INVISIBLE);
                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);

                activity.addContentView(imageLayoutView, br);

            } else if (function_name.equals("nsbl") ||
                    function_name.equals("nsbr") ||
                    function_name.equals("nsbc") ||
                    function_name.equals("nsbs") ||
                    function_name.equals("nstl") ||
                    function_name.equals("nstr") ||
                    function_name.equals("nstc") ||
                    function_name.equals("nsts")) {

                if (closeBtn != null)
                    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) density(Integer.valueOf(20), activity));
                if (imageLayoutView != null && imageLayoutView.getParent() != null) {
                    ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                }

                // w is still the dialog-fitted pixel width. When "w" is missing or null in the
                // JSON, the measuring limit is 280.
                int max_width = Integer.parseInt(w);

                if (object.isNull("w")) {
                    max_width = 280;
                }

                int max_height = 150;

                if (bbr.equals("0")) {
                    imageLayoutView.setBackgroundColor(Color.parseColor(bgc));
                }

                // Fallbacks already in pixels. JSON values lose their "p" suffix and go through
                // density(); non-numeric ones fall back to these.
                String c1 = "80", c2 = "80",
                        c3 = "0", c4 = "",
                        c5 = "20", c6 = "20";

                if (!object.isNull("c1")) {

                    c1 = object.getString("c1");
                    c1 = c1.contains("p") ? substring(c1, "p") : c1;

                    if (isNumeric(c1)) {
                        c1 = String.valueOf(density(Integer.valueOf(Integer.parseInt(c1)), activity));
                    } else {
                        c1 = "80";

                    }
                }

                if (!object.isNull("c2")) {
                    c2 = object.getString("c2");
                    c2 = c2.contains("p") ? substring(c2, "p") : c2;
                    if (isNumeric(c2)) {
                        c2 = String.valueOf(density(Integer.valueOf(Integer.parseInt(c2)), activity));

                    } else {
                        c2 = "80";
                    }

                }

                if (!object.isNull("c3")) {
                    c3 = object.getString("c3");
                    c3 = c3.contains("p") ? substring(c3, "p") : c3;

                    if (isNumeric(c3)) {
                        c3 = String.valueOf(density(Integer.valueOf(Integer.parseInt(c3)), activity));

                    } else {
                        c3 = "0";

                    }
                }

                if (!object.isNull("c4")) {
                    c4 = object.getString("c4");

                }

                if (!object.isNull("c5")) {
                    c5 = object.getString("c5");
                    c5 = c5.contains("p") ? substring(c5, "p") : c5;

                    if (isNumeric(c5)) {
                        c5 = String.valueOf(density(Integer.valueOf(Integer.parseInt(c5)), activity));

                    } else {
                        c5 = "20";

                    }
                }

                if (!object.isNull("c6")) {
                    c6 = object.getString("c6");
                    c6 = c6.contains("p") ? substring(c6, "p") : c6;
                    if (isNumeric(c6)) {
                        c6 = String.valueOf(density(Integer.valueOf(Integer.parseInt(c6)), activity));

                    } else {
                        c6 = "20";

                    }
                }

                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(max_width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // Image height is c2, and its width is c2 × sratio: c2 160 at 1.5 gives 240. c5 is
                // the margin on all four sides.
                int swidth = 0;
                if (bitmap != null && image != null) {
                    float sratio = findRatio(c1, c2, bitmap);

                    swidth = (int) (Integer.parseInt(c2) * sratio);

                    RelativeLayout.LayoutParams simage_params =
                            new RelativeLayout.LayoutParams(
                                    swidth,
                                    Integer.parseInt(c2));
                    simage_params.setMargins(
                            Integer.parseInt(c5),
                            Integer.parseInt(c5),
                            Integer.parseInt(c5),
                            Integer.parseInt(c5));
                    image.setLayoutParams(simage_params);

                }
                // Text starts to the right of the image: 240 + c5 40 + c6 40 = 320 px from the
                // left.
                int textmargin = swidth + Integer.parseInt(c5) + Integer.parseInt(c6);
                RelativeLayout.LayoutParams capParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                capParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                capParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                capParams.setMargins(
                        textmargin,
                        density(Integer.valueOf(15), activity),
                        density(Integer.valueOf(10), activity),
                        density(Integer.valueOf(5), activity)
                );

                if (capT != null) {
                    capT.setLayoutParams(capParams);
                    capT.setGravity(Gravity.LEFT);
                    capT.measure(widthMeasureSpec, heightMeasureSpec);
                }

                RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                subParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                subParams.addRule(RelativeLayout.ALIGN_LEFT);

                if (capT != null) {
                    subParams.addRule(RelativeLayout.BELOW, capT.getId());
                }
                subParams.setMargins(
                        textmargin,
                        (Integer.parseInt(c5) + density(Integer.valueOf(3), activity)),
                        density(Integer.valueOf(10), activity),
                        density(Integer.valueOf(10), activity)
                );

                if (subT != null) {
                    subT.setGravity(Gravity.LEFT);
                    subT.setPadding(0, 0, 0, density(Integer.valueOf(7), activity));
                    subT.setLayoutParams(subParams);
                    subT.measure(widthMeasureSpec, heightMeasureSpec);
                }

                // Without "h" or "w" keys, the banner is density(120) high and density(280) wide.
                if (object.isNull("h")) {
                    h = String.valueOf(density(Integer.valueOf(120), activity));
                }
                if (object.isNull("w")) {
                    w = String.valueOf(density(Integer.valueOf(280), activity));
                }

                if (cap == null ||
                        (cap != null && cap.equals(""))) {
                    if (capT != null) {
                        capT.setVisibility(View.INVISIBLE);
                        if (capT.getParent() != null && capT.getParent() instanceof ViewGroup) {
                            ((ViewGroup) capT.getParent()).removeView(capT);
                        }
                    }
                }
                if (sub == null ||
                        (sub != null && sub.equals(""))) {
                    if (subT != null) {
                        subT.setVisibility(View.INVISIBLE);
                        if (subT.getParent() != null && subT.getParent() instanceof ViewGroup) {
                            ((ViewGroup) subT.getParent()).removeView(subT);
                        }
                    }
                }

                if (cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
                if (!cBtn.equals("1") && closeBtn != null) {
                    closeBtn.setVisibility(View.INVISIBLE);
                    if (closeBtn.getParent() != null && closeBtn.getParent() instanceof ViewGroup) {
                        ((ViewGroup) closeBtn.getParent()).removeView(closeBtn);
                    }
                }
                // The close button is placed against the final w and h, before any overhang
                // enlarges them.
                setCloseDimensions(closeBtn, cBtnTop, cBtnBottom, cBtnRight, cBtnLeft, closewidth, closeheight, w, h);
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));
                //Close Button negative value dimension
                if ((isNumeric(cBtnTop) && Integer.parseInt(cBtnTop) < 0) ||
                        (isNumeric(cBtnRight) && Integer.parseInt(cBtnRight) < 0) ||
                        (isNumeric(cBtnLeft) && Integer.parseInt(cBtnLeft) < 0) ||
                        (isNumeric(cBtnBottom) && Integer.parseInt(cBtnBottom) < 0)
                ) {
                    // The overhang shifts image, caption and sub text by the same amount as the
                    // frame.
                    RelativeLayout.LayoutParams img_new = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    RelativeLayout.LayoutParams cap_new = (RelativeLayout.LayoutParams) capT.getLayoutParams();
                    RelativeLayout.LayoutParams sub_new = (RelativeLayout.LayoutParams) subT.getLayoutParams();

                    if (right < 0) {
                        w = String.valueOf(Integer.parseInt(w) + Math.abs(right));

                        layout.leftMargin = Math.abs(right) / 2;

                        img_new.leftMargin += Math.abs(right) / 2;
                        cap_new.leftMargin += Math.abs(right) / 2;
                        sub_new.leftMargin += Math.abs(right) / 2;

                    }

                    if (Integer.parseInt(cBtnTop) < 0) {
                        h = String.valueOf(Integer.parseInt(h) + Math.abs(top));
                        layout.topMargin = Math.abs(top);

                        img_new.topMargin += Math.abs(top);
                        cap_new.topMargin += Math.abs(top);
                        sub_new.topMargin += Math.abs(top);
                    }
                    if (bottom < 0) {
                        h = String.valueOf(Integer.parseInt(h) + bottom);
                        layout.bottomMargin = Math.abs(bottom);
                    }

                    if (capT != null) {
                        capT.setLayoutParams(cap_new);
                    }
                    if (subT != null) {
                        subT.setLayoutParams(sub_new);
                    }
                    if (bitmap != null && image != null) {
                        image.setLayoutParams(img_new);
                    }
                }

                // The hidden view carries the banner size and the overhang margins.
                hidden.setLayoutParams(layout);

                FrameLayout.LayoutParams br = null;
                br = new FrameLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                Animation animation1 = null;

                if (function_name.equals("nstl")) {
                    br.gravity = Gravity.LEFT | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                } else if (function_name.equals("nstc")) {
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nstr")) {
                    br.gravity = Gravity.RIGHT | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nsts")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nsbl")) {
                    br.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nsbc")) {
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nsbr")) {
                    br.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nsbs")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                }

                if (animation1 != null) {
                    imageLayoutView.startAnimation(animation1);
                }

                if (function_name.equals("nsbc") || function_name.equals("nstc")) {
                    if (function_name.equals("nsbc")) {
                        br.setMargins(0, 0, 0, density(mbottom, activity));
                    } else if (function_name.equals("nstc")) {
                        br.setMargins(0, density(mtop, activity), 0, 0);
                    }
                } else {
                    br.setMargins(density(mleft, activity), density(mtop, activity), density(mright, activity), density(mbottom, activity));
                }

                if (okBtn != null)
                    okBtn.setVisibility(View.INVISIBLE);
                if (xBtn != null)
                    xBtn.setVisibility(View.INVISIBLE);

                activity.addContentView(imageLayoutView, br);
            } else if (function_name.equals("nhbl") ||
                    function_name.equals("nhbr") ||
                    function_name.equals("nhbc") ||
                    function_name.equals("nhbs") ||
                    function_name.equals("nhtl") ||
                    function_name.equals("nhtr") ||
                    function_name.equals("nhtc") ||
                    function_name.equals("nhts")) {

                if (closeBtn != null) {
                    closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) density(Integer.valueOf(20), activity));
                }

                if (imageLayoutView != null && imageLayoutView.getParent() != null) {
                    ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                }

                // HTML content goes in the web layer, density(216) wide. The current h is passed
                // through density() again.
                String html = createHTMLContent(object);

                w = String.valueOf(density(Integer.valueOf(216), activity));
                h = String.valueOf(density(Integer.valueOf(Integer.parseInt(h)), activity));

                if (web != null && web.getSettings() != null) {
                    web.getSettings()
                            .setDomStorageEnabled(true);
                    web.getSettings()
                            .setJavaScriptEnabled(true);
                    web.getSettings()
                            .setBuiltInZoomControls(true);
                    web.getSettings()
                            .setUseWideViewPort(true);
                    web.getSettings()
                            .setAllowUniversalAccessFromFileURLs(false);
                    web.getSettings()
                            .setAllowFileAccessFromFileURLs(false);
                }

                if (web != null) {

                    web.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                            if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hr.getExtra()));
                                // This kind never shows the dialog, so it is dismissed only if it
                                // is showing.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                closecounter++;
                                activity.finish();
                                activity.startActivity(myIntent);
                            }

                            return false;
                        }
                    });
                    web.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                }
                if (closeBtn != null) {
                    if (cBtn.equals("1")) {
                        closeBtn.setVisibility(View.VISIBLE);
                    } else {
                        closeBtn.setVisibility(View.INVISIBLE);
                        if (closeBtn.getParent() != null && closeBtn.getParent() instanceof ViewGroup) {
                            ((ViewGroup) closeBtn.getParent()).removeView(closeBtn);
                        }
                    }
                }
                FrameLayout.LayoutParams br = null;
                br = new FrameLayout.LayoutParams(Integer.parseInt(w), Integer.parseInt(h));

                Animation animation1 = null;

                if (function_name.equals("nhtl")) {
                    br.gravity = Gravity.LEFT | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nhtc")) {
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nhtr")) {
                    br.gravity = Gravity.RIGHT | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nhts")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.TOP;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

                } else if (function_name.equals("nhbl")) {
                    br.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nhbc")) {
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nhbr")) {
                    br.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                } else if (function_name.equals("nhbs")) {
                    br = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(h));
                    br.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                }

                if (animation1 != null) {
                    // The web layer, not the banner layout, is the view animated and attached
                    // here.
                    webview.startAnimation(animation1);
                }

                if (function_name.equals("nhbc") || function_name.equals("nhtc")) {
                    if (function_name.equals("nhbc")) {
                        br.setMargins(0, 0, 0, density(mbottom, activity));
                    } else if (function_name.equals("nhtc")) {
                        br.setMargins(0, density(mtop, activity), 0, 0);
                    }
                } else {
                    br.setMargins(density(mleft, activity), density(mtop, activity), density(mright, activity), density(mbottom, activity));
                }

                activity.addContentView(webview, br);

            }

            final String finalBc = bc;

            // For image kinds, a touch anywhere closes the banner and records a click. The handler
            // runs for every touch event. On the first event with closecounter at 0, the close
            // raises it to 1 and the click step raises it to 2. Later events, and later banners,
            // then record no click, since nothing here lowers the counter.
            if (function_name.equals("img") ||
                    bc.equals("ntimg") ||
                    bc.equals("nts")) {
                imageLayoutView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (imageLayoutView.isShown()) {
                            dialog.dismiss();
                            if (finalBc.equals("ntimg")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            } else if (finalBc.equals("nts")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            }
                            closecounter++;
                        }
                        if (closecounter < 2) {
                            closecounter++;
                            setClickCookie(activity, object, editor, imageLayoutView);
                        }

                        // Consuming every event means the child views never receive touches.
                        return true;
                    }

                });
            } else {
                // For other kinds, a touch closes the dialog only when ccc is "1". Returning false
                // passes the touch on to the child views.
                final String finalCcc = ccc;
                if (imageLayoutView != null) {
                    imageLayoutView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (finalCcc.equals("1") && imageLayoutView.isShown()) {
                                dialog.dismiss();
                                closecounter++;
                            }
                            return false;
                        }
                    });
                }
            }

            if (okBtn != null) {
                // OK closes and records a click on every press, even if the banner is already
                // hidden.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (imageLayoutView.isShown()) {
                            dialog.dismiss();
                            closecounter++;
                        }
                        setClickCookie(activity, object, editor, imageLayoutView);
                    }
                });
            }

            if (xBtn != null) {
                // Cancel only closes. No click is recorded.
                xBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageLayoutView.isShown()) {
                            dialog.dismiss();
                            closecounter++;
                        }
                    }
                });
            }

            if (closeBtn != null) {
                closeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Dialog kinds close with dismiss. The attached notification styles must
                        // also be detached from their parent.
                        if (imageLayoutView.isShown()) {

                            dialog.dismiss();
                            if (finalBc.equals("nt")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            } else if (finalBc.equals("ntimg")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            } else if (finalBc.equals("nts")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            } else if (finalBc.equals("nth")) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                            }
                            closecounter++;
                        } else {
                            // A banner that is no longer shown is still detached once any close
                            // has been counted.
                            if (closecounter >= 1 && imageLayoutView != null && imageLayoutView.getParent() != null) {
                                ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                                dialog.dismiss();
                            }
                        }
                        // The web layer is detached too when it is showing.
                        if (webview.isShown()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (webview != null && webview.isShown()) {
                                ((ViewGroup) webview.getParent()).removeView(webview);
                            }
                            closecounter++;
                        }
                    }
                });
            }
            // If the activity was already finishing when the banner was built, the banner is torn
            // down at once instead of waiting for a click.
            if (activity.isFinishing()) {
                if (imageLayoutView.isShown()) {
                    dialog.dismiss();
                    if (finalBc.equals("nt")) {
                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                    } else if (finalBc.equals("ntimg")) {
                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                    } else if (finalBc.equals("nts")) {
                        ((ViewGroup) imageLayoutView.getParent()).removeView(imageLayoutView);
                    }
                    closecounter++;
                }

                if (webview != null && webview.isShown()) {
                    ((ViewGroup) webview.getParent()).removeView(webview);
                }
            }

        } catch (Exception ex) {
            // Every failure ends here without logging. getMessage() has no effect.
            ex.getMessage();
        }
    }
}
