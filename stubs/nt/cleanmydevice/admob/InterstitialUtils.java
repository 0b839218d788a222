/*
 * Stand-in for the ad network's interstitial ads, which are not rebuilt here: no ad ever loads, so
 * showInterstitialAd hands control straight back to the listener.
 */
package nt.cleanmydevice.admob;

public class InterstitialUtils {
    private static final InterstitialUtils sharedInstance = new InterstitialUtils();

    public static InterstitialUtils getSharedInstance() {
        return sharedInstance;
    }

    public void showInterstitialAd(AdCloseListener listener) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public interface AdCloseListener {
        void onAdClosed();
    }
}
