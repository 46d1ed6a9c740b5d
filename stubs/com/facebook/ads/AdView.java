// Stand-in for the Facebook Audience Network SDK (not served): only what the app calls. No ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner: it takes no room, since no ad ever fills it. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
