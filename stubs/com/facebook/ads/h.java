// Stand-in for the Facebook Audience Network interstitial, under the name the app's code uses: no ad
// service is reached and nothing is shown. a() loads (an empty placement id is an error), b()
// destroys, c() shows a loaded ad once.
package com.facebook.ads;

import android.content.Context;

public class h implements a_2 {

    private final String placementId;
    private j listener;
    private boolean loaded;

    public h(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(j listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener == null)
            return;
        if (placementId == null || placementId.length() == 0) {
            listener.a(this, new c("No placement id"));
        } else {
            loaded = true;
            listener.a(this);
        }
    }

    public void b() {
        listener = null;
        loaded = false;
    }

    public boolean c() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
