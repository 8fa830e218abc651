// Stand-in for the AdMob SDK (com.google.ads.AdView): a banner view that loads no ad.
package com.google.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void stopLoading() {
        // no ad request is ever in flight
    }

    public void destroy() {
        removeAllViews();
    }
}
