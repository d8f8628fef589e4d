// Stand-in for the Google Mobile Ads SDK's banner AdView (the ad service is not rebuilt): an empty
// View that layouts can inflate. It serves no banner, so it measures to no height (its width as
// given), and the screen's content keeps the room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    /** Shows nothing: no banner is served here. */
    public void loadAd(AdRequest adRequest) {
    }
}
