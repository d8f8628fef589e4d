// Stand-in for the Google Mobile Ads SDK's banner AdView (the ad service is not rebuilt): a plain,
// empty View that layouts can inflate.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows nothing: no banner is served here. */
    public void loadAd(AdRequest adRequest) {
    }
}
