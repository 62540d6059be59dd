// Stand-in for the ad SDK's AdView (stubs/, see README): an empty view of the banner's size that
// contacts nothing and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    private final AdSize adSize;

    /**
     * adUnitId is ignored here, whereas the SDK uses it to pick the ad unit.
     */
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
                resolveSize((int) (adSize.height * density), heightMeasureSpec));
    }

    /**
     * The body is empty, so no ad is ever requested, unlike the SDK, which fetches one.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
