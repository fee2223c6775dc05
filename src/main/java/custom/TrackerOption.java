package custom;

import android.app.Activity;
import android.os.Bundle;

/**
 * What one tracking call sends to each tracker. TrackerApp reads the fields; a tracker whose is*
 * flag is false is skipped. Garvitia.trackingEvent / trackingPurchase set Activity_.
 */
public class TrackerOption {
    public Activity Activity_;

    public boolean isFacebook;
    public boolean isKochava;
    public boolean isGarvitia;

    public String strEventNameFB;
    public String strEventNameKochava;
    public String strEventNameGarvitia;

    public Bundle BundleFB;
    public Bundle BundleKochava;
    public Bundle BundleGarvitia;

    public String strItemNameKochava;
    public String strItemNameFB;
    public String strItemNameGarvitia;

    public String strCurencyKochava;
    public String strCurencyFB;
    public String strCurencyGarvitia;

    public double dblPriceKochava;
    public double dblPriceFB;
    public double dblPriceGarvitia;

    public static TrackerOption init() {return new TrackerOption();}

    public void trackingEventFacebook(String eventName, Bundle params) {
        isFacebook = true;
        strEventNameFB = eventName;
        BundleFB = params;
    }

    // A second call replaces the first event; only one Kochava event is sent per option.
    public void trackingEventKochava(String eventName, Bundle params) {
        isKochava = true;
        strEventNameKochava = eventName;
        BundleKochava = params;
    }
}
