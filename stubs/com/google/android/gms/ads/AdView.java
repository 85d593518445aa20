// Stand-in for Google Mobile Ads, which no registry here serves: a plain banner-sized view that
// serves no ads and fetches nothing; it logs each call under the tag "AdView".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private AdSize size;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The id is ignored here, unlike the library's view, which keeps it to name the ad unit that
     * loadAd requests.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        size = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    (int) (size.heightDp * getResources().getDisplayMetrics().density));
        }
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd");
    }

    public void pause() {
        Log.i("AdView", "pause");
    }

    public void resume() {
        Log.i("AdView", "resume");
    }

    public void destroy() {
        Log.i("AdView", "destroy");
    }
}
