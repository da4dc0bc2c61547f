package mivetra.android_wis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class WisReferralReceiver extends BroadcastReceiver {
    public WisReferralReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            SharedPreferences prefs = context.getSharedPreferences("wis_defaults", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrer = intent.getStringExtra("referrer");
                if( referrer !=null && !referrer.equals("") ) {
                    editor.putString("wis_referral", referrer);
                    editor.commit();
                }
            }
        }
        catch (Exception ex) {
            ex.getMessage();
        }
    }
}
