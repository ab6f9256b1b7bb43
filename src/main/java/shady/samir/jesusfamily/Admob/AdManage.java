/*
 * Wraps one banner view. startAll asks for a fresh ad and resumes the view, and stopAll either
 * pauses the view or, when the screen ends, destroys it for good.
 */
package shady.samir.jesusfamily.Admob;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** Drives the banner of a screen through its lifecycle. */
public class AdManage {
    private final AdView adView;

    public AdManage(AdView adView, Activity activity) {
        this.adView = adView;
    }

    public void startAll() {
        adView.loadAd(new AdRequest.Builder().build());
        adView.resume();
    }

    public void stopAll(boolean destroy) {
        if (destroy)
            adView.destroy();
        else
            adView.pause();
    }
}
