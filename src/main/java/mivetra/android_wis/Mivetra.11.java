package mivetra.android_wis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import org.json.JSONObject;
import mivetra.android_wis.request.RequestQueue;

public class Mivetra
{
    protected static SharedPreferences wis_cookie=null;
    protected static SharedPreferences wis_messages=null;
    protected static SharedPreferences.Editor editor=null;
    protected static Activity activity = null;

    private static Dialog dialog;
    private static View imageLayoutView;
    private static View webview;
    private static String cat="";
    static int closecounter=0;
    private static Timer timer = null;
    private static Timer timer_close = null;


    protected static RequestQueue queue = null;

    public void onChangeState(Activity activity)
    {
        try
        {
            if(imageLayoutView!=null && imageLayoutView.isShown())
            {
                dialog.dismiss();
                if(cat.equals("nt") || cat.equals("nts") || cat.equals("ntimg")) //new type
                {
                    ViewGroup parent=(ViewGroup)imageLayoutView.getParent();
                    parent.removeView(imageLayoutView);
                }
                closecounter++;
            }

            if(cat.equals("nth")) //new type
            {
                if(webview!=null && webview.isShown())
                {
                    ViewGroup parent=(ViewGroup)webview.getParent();
                    parent.removeView(webview);
                }
            }

        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    private static boolean hasInlineBanner(Activity activity, String selector)
    {
        boolean r_flg=false;
        try
        {
            ViewGroup cont;
            ViewGroup frame=null;
            cont = (ViewGroup) activity.getWindow().getDecorView();
            ArrayList viewlist = new ArrayList();
            viewlist = listOfSubview(cont, "", viewlist);
            String l_name = "FrameLayout";

            for (int i = 0; i < viewlist.size(); i++)
            {
                if (!selector.equals("") && viewlist.get(i).toString().contains(selector) && viewlist.get(i).toString().contains(l_name))
                {
                    frame = returnLayout(cont, "", new ArrayList<String>(), selector, l_name);
                    break;
                }
            }

            if (frame != null)
            {
                r_flg=true;
            }
            return r_flg;
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return r_flg;
    }


    private static String sanitize(String pagename)
    {
        try
        {
            Map<String,String> list = new HashMap<String,String>();
            list.put("Ä","A");
            list.put("ä","a");
            list.put("ß","ss");
            list.put("ç","c");
            list.put("Ç","C");
            list.put("ğ","g");
            list.put("Ğ","G");
            list.put("ş","s");
            list.put("Ş","S");
            list.put("ü","u");
            list.put("Ü","U");
            list.put("ı","i");
            list.put("İ","I");
            list.put("ö","o");
            list.put("Ö","O");

            for (Map.Entry<String,String> elm : list.entrySet())
            {
                String key = elm.getKey();
                String value = elm.getValue();
                pagename=pagename.replaceAll(key,value);
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return pagename;
    }

    public static void destroyAll()
    {
        try
        {
            if(timer!=null)
            {
                timer.cancel();
            }

            if(timer_close!=null)
            {
                timer_close.cancel();
            }

            if(queue!=null)
            {
            }

        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    private static boolean hasUniqueCookie(String zbid,String clickid, String type,SharedPreferences preferences)
    {
        boolean hasflg=false;
        try
        {
            if(preferences.getString("wis_z_"+zbid+"_"+clickid,null)!=null && !type.equals(""))
            {
                if (preferences.getString("wis_z_" + zbid + "_" + clickid, null).contains(type))
                {
                    hasflg = true; // has
                }
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return hasflg;
    }

    private static void addUniqueCookie(String zbid,String clickid,Long timeout, String value,SharedPreferences preferences)
    {
        try
        {
            SharedPreferences.Editor prefedit = preferences.edit();
            String v = "";
            String fv = "";
            String[] arr;
            if(preferences.getString("wis_z_"+zbid+"_"+clickid,null)!=null)
            {
                v = preferences.getString("wis_z_" + zbid + "_" + clickid, null);
            }

            if (v.equals("")) //has not cookie
            {
                fv = value;
            }
            else
            {
                ///existing cookie
                if (v.contains(" "))
                {
                    arr = v.split(" ");
                    if (!v.contains(value))
                    {
                        fv = arr[0] + "," + value;
                    }
                    if (timeout == 0 && isNumeric(arr[1]))
                    {
                        timeout = Long.parseLong(arr[1]);
                    }
                }
            }

            if (!fv.equals(""))
            {
                prefedit.putString("wis_z_"+zbid+"_"+clickid, fv + " " + timeout);
                prefedit.commit();
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    private static void addActionUniqueCookie( String lzbid,String aid,SharedPreferences preferences)
    {
        Map<String, String>  lzbidmap=  _gcvp("wis_lzbid",preferences);
        Map<String, String>  clickmap=  _gcvp("wis_c_",preferences);
        Map<String, String>  impmap=  _gcvp("wis_i_",preferences);

        if(lzbid.equals("1")) //only last zbid
        {
            for (Map.Entry<String, String> entry : lzbidmap.entrySet())
            {
                addUniqueCookie(entry.getValue(), "1", Long.valueOf(0), "AC" + aid,preferences);
            }
        }
        else
        {
            for (Map.Entry<String, String> entry : clickmap.entrySet())
            {
                String zb_id = entry.getKey().replace("wis_c_", "");
                addUniqueCookie(zb_id, entry.getValue(), Long.valueOf(0), "AC" + aid,preferences);
            }
        }

        for (Map.Entry<String, String> imp : impmap.entrySet())
        {
            addUniqueCookie(imp.getValue(), "1", Long.valueOf(0), "AI" + aid,preferences);
        }
    }

    /* cookie values (first part) of keys starting with prefix */
    private static Map<String, String> _gcvp(String prefix,SharedPreferences preferences)
    {
        Map<String, String> cookie = new HashMap<String, String>();
        try
        {
            Map<String, ?> map = preferences.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet())
            {
                if (entry.getKey().startsWith(prefix))
                {
                    String[] arr;
                    if (entry.getValue().toString().contains(" "))
                    {
                        arr = entry.getValue().toString().split(" ");
                        cookie.put(entry.getKey(), arr[0]);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return cookie;

    }

    private static boolean isAllowedDomain(String domain,ArrayList<String> domainlist)
    {
        boolean aflg=false;
        if(domainlist==null || domainlist.size()==0) //any domain=allowed
        {
            aflg=true;
        }
        else
        {
            for(String d : domainlist)
            {
                if(d.equals(domain)) //validate
                {
                    aflg=true;
                    break;
                }
            }
        }
        return aflg;
    }

    private static String createHTMLContent(JSONObject object)
    {
        String html_tag = "<!DOCTYPE html><html lang=\"en\">";
        String html_close_tag = "</html>";
        String head_tag = "<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\"/>";
        String head_close_tag = "</head>";
        String body_tag = "<body>";
        String body_close_tag = "</body>";
        String style_tag = "<style>";
        String style_tag_close = "</style>";
        String js_tag = "<script>";
        String js_close_tag = "</script>";
        String csstag="<link rel=\"stylesheet\" type=\"text/css\" href=\"";
        String css_close_tag="\" />";
        String scripttag="<script type=\"text/javascript\" src=\"";
        String script_close_tag="\"></script>";

        String lf="";
        String ccss="";
        String ev="";
        String ev2="";
        String ev3="";
        String cbf="";
        String cap="";
        String zbid="";
        String[] files;
        zbid = tryCatch(zbid, "zbid", "",object);
        cap=tryCatch(cap,"cap","",object);
        lf =tryCatch(lf,"lf","",object);
        ccss=tryCatch(ccss,"ccss","",object);
        ev =tryCatch(ev,"ev","",object);
        ev2=tryCatch(ev2,"ev2","",object);
        ev3=tryCatch(ev3,"ev3","",object);
        cbf=tryCatch(cbf,"cbf","",object);


        head_tag=head_tag+"<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.12.4/jquery.min.js\"></script>";
        files=lf.split("\\|");


        for(String f:files)
        {
            if(f.contains("css"))
            {
                head_tag=head_tag+csstag+"https:"+f+css_close_tag;
            }
            else if(f.contains("js"))
            {
                head_tag=head_tag+scripttag+"https:"+f+script_close_tag;
            }
        }

        head_tag=head_tag+style_tag+ccss+style_tag_close;

        html_tag=html_tag+head_tag+head_close_tag+body_tag+cap;
        String eval_string="";
        if(ev.startsWith("function")) //functional eval
        {
            eval_string=eval_string+"eval("+ev+");";
        }
        else if(!ev.equals(""))
        {
            eval_string=eval_string+"eval(function(){"+ev+"}());";
        }

        if(ev2.startsWith("function")) //functional eval
        {
            eval_string=eval_string+"eval("+ev2+");";
        }
        else if(!ev2.equals(""))
        {
            eval_string=eval_string+"eval(function(){"+ev2+"}());";
        }

        if(ev3.startsWith("function")) //functional eval
        {
            eval_string=eval_string+"eval("+ev3+");";
        }
        else if(!ev3.equals(""))
        {
            eval_string=eval_string+"eval(function(){"+ev3+"}());";
        }

        if(cbf.startsWith("function"))
        {
            eval_string=eval_string+"("+cbf+"(banner_params));";
        }
        else if(!cbf.equals(""))
        {
            eval_string=eval_string+"(function(){"+cbf+"}(banner_params));";
        }
        html_tag=html_tag+"<script>var banner_params="+object.toString()+";var ev_func=function(){"+eval_string+"};ev_func();</script>"+body_close_tag;

        html_tag=html_tag+html_close_tag;
        html_tag=html_tag.trim();
        return html_tag;
    }

    public static String getDeviceName()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }
    private static String capitalize(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase=new StringBuilder();
        for (char c : arr)
        {
            if (capitalizeNext && Character.isLetter(c))
            {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            }
            else if (Character.isWhitespace(c))
            {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    protected static String hasInboxMessage(Context context,JSONObject object)
    {
        String result="none";
        try
        {
            if(!object.isNull("wisibxttl") && !object.isNull("zbid") && isNumeric(object.getString("wisibxttl")))
            {
                String message_id=object.getString("zbid");
                if(Integer.parseInt(object.getString("wisibxttl"))>0) //ttl > 0
                {
                    wis_messages = context.getSharedPreferences("wis_messages", 0); // 0 - for private mode
                    if(wis_messages.getString(message_id,null)==null) //write
                    {
                        result="write";
                    }
                    else if(!object.isNull("wisibxzbid") && wis_messages.getString(object.getString("wisibxzbid"),null)!=null) //override
                    {
                        result="write";
                    }
                }
                else
                {
                    result="delete";
                    WisInbox.deleteMessage(context,message_id); //check delete
                }
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return result;
    }

    protected static void setInboxMessage(Context context,String messsage)
    {
        WisInbox.setMessage(context, messsage);
    }

    protected static Bitmap roundCornerImage(Bitmap raw, float round)
    {
        int width = raw.getWidth();
        int height = raw.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#000000"));
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, round, round, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(raw, rect, rect, paint);
        return result;
    }

    protected static boolean isEnabledAppInbox(Context context)
    {
        boolean result=false;
        try
        {
            SharedPreferences wis = context.getSharedPreferences("wis_defaults", 0); // 0 - for private mode
            if(wis.getString("_enable_inbox","0").equals("1"))
            {
                result=true;
            }
        }
        catch (Exception ex)
        {
            result=false;
        }

        return result;
    }

    public static void enableAppInbox(Context context)
    {
        try
        {
            if (context==null)
            {
                return;
            }
            SharedPreferences preferences =context.getSharedPreferences("wis_defaults", 0);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("_enable_inbox", "1");
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    public static void disableAppInbox(Context context)
    {
        try
        {
            if (context==null)
            {
                return;
            }
            SharedPreferences preferences =context.getSharedPreferences("wis_defaults", 0);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("_enable_inbox", "0");
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    public static void setAppInboxHistorySize(Context context,int limit)
    {
        try
        {
            if (context==null)
            {
                return;
            }
            SharedPreferences preferences =context.getSharedPreferences("wis_defaults", 0);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("D",String.valueOf(limit));
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    public static void setDefaultTimeout(Context context,int default_timeout)
    {
        try
        {
            if (context==null)
            {
                return;
            }
            SharedPreferences preferences =context.getSharedPreferences("wis_defaults", 0);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("_inbox_default_timeout",String.valueOf(default_timeout));
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    /* set close dimension */
    private static void setCloseDimensions(Button close, String cBtnTop, String cBtnBottom, String cBtnRight, String cBtnLeft, int closewidth, int closeheight, String w, String h)
    {
        int positionX = 0;
        int positionY = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        int left = 0;
        try
        {
            RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) close.getLayoutParams();

            if (!cBtnTop.equals("0") && isNumeric(cBtnTop)) //top
            {
                top = density(Integer.parseInt(cBtnTop), activity);
                if (top < 0)
                {
                    bottom = top;
                    positionY = 0;
                }
                else
                {
                    positionY = top;
                }
            }
            else if (!cBtnBottom.equals("0") && isNumeric(cBtnBottom))
            { //bottom
                bottom = density(Integer.parseInt(cBtnBottom), activity);
                positionY = Integer.parseInt(h) - bottom - closeheight;
            }
            else
            {
                positionY = 0;
            }


            if (!cBtnRight.equals("0") && isNumeric(cBtnRight))
            { //right
                right = density(Integer.parseInt(cBtnRight), activity);
                if (right < 0)
                {
                    positionX = (Integer.parseInt(w) - right) - closewidth;
                    left = right;
                }
                else
                {
                    positionX = (Integer.parseInt(w) - right) - closewidth;
                }
            }
            else if (!cBtnLeft.equals("0") && isNumeric(cBtnLeft))
            { //left
                left = density(Integer.parseInt(cBtnLeft), activity);
                if (left < 0)
                {
                    positionX = 0;
                }
                else
                {
                    positionX = left;
                }
            }
            else
            {
                positionX = Integer.parseInt(w) - closewidth;
            }


            if (!cBtnTop.equals("0") || !cBtnRight.equals("0") || !cBtnLeft.equals("0") || !cBtnBottom.equals("0"))
            {
                cParams.setMargins(positionX, positionY, (int) 0, (int) 0);
            }
            else //default
            {
                if (cBtnTop.equals("0") && cBtnRight.equals("0") && cBtnLeft.equals("0") && cBtnBottom.equals("0"))
                {
                    cParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    cParams.setMargins(0, 15, 15, 0);
                }
            }
            close.setLayoutParams(cParams);
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }


    private void getHuaweiToken(final Context context, final Map finalMap)
    {
        final String[] pushtoken = {""};
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    AGConnectServicesConfig.fromContext(context);
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    pushtoken[0] = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(pushtoken[0]))
                    {
                        editor.putString("wis_token", pushtoken[0]);
                        editor.putString("wissubstype", "13");
                        editor.commit();

                        if (wis_cookie.getString("_enable_push",null)!=null && wis_cookie.getString("_enable_push",null).equals("1"))
                        {
                            String reqpush = createRequest("push", finalMap, context);
                            if (!reqpush.equals(""))
                            {
                                sendRequest(reqpush);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.v("mivetra_log", "getToken failed, " + e);
                }
            }
        }.start();
    }

    private void getFirebaseToken(final Context context, final Map finalMap)
    {
        try
        {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful())
                            {
                                return;
                            }

                            // Get Instance ID token
                             String oldToken = task.getResult().getToken();

                            editor.putString("wis_token", oldToken);
                            editor.putString("wissubstype", "4");
                            editor.commit();

                            if (wis_cookie.getString("_enable_push",null)!=null && wis_cookie.getString("_enable_push",null).equals("1"))
                            {

                                String reqpush = createRequest("push", finalMap, context);
                                if (!reqpush.equals(""))
                                {
                                    sendRequest(reqpush);
                                }
                            }

                        }
                    });
        } catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    /* custom event interface */
    protected interface custom
    {
        void onCustomEvent();
    }

    /* onShake interface */
    protected interface shake
    {
        void onShakeEvent();
    }

    /* onScrollStart interface */
    protected interface scrollStart
    {
        void onScrollStartEvent();
    }

    /* onPageEnd interface */
    protected interface pageEnd
    {
        void onPageendEvent();
    }

    protected interface pageDownUp
    {
        void onPageDownUpEvent();
    }

    protected interface pageHalfwayDown
    {
        void onPageHalfwayDown();
    }


    protected interface pageStart
    {
        void onPageStart();
    }

    /* custom action event interface */
    protected interface customAction
    {
        void onCustomEventInAction();
    }

    /* custom label event interface */
    protected interface customLabel
    {
        void onCustomEventInLabel();
    }


    public interface PushClickCallback
    {
        public void onSuccess(Uri uri);
        public void onError();
    }

    public interface PushClickCallbackv2
    {
        public void onSuccess(Uri uri, Bundle bundle);
        public void onError();
    }
}
