// Stand-in for Google's AdMob SDK, which no registry here serves: a banner is a plain labelled view.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Takes no AdRequest, unlike AdMob's.
     */
    public void loadAd() {
        setText("AdMob banner");
        Log.i("AdMob", "banner shown");
    }
}
