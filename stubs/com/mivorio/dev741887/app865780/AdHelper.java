// Stand-in for the ad network's SDK (see README): it shows a plain placeholder, no ads.
package com.mivorio.dev741887.app865780;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdHelper {
    public static void showAds(Activity activity, LinearLayout layout) {
        showAd(activity, layout, AdConfig.AdPlacement.CONTENT);
    }

    /** Replaces what the layout holds with one placeholder labelled as an ad. */
    public static void showAd(Activity activity, LinearLayout layout, AdConfig.AdPlacement placement) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad (stand-in)");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setPadding(0, 24, 0, 24);
        placeholder.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        placeholder.setTextColor(Color.BLACK);
        layout.removeAllViews();
        layout.addView(placeholder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
