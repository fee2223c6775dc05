/*
 * Sends tracking events to Facebook, Kochava and the Garvitia API, with all real state held in
 * static fields. doInit sets up the Facebook logger and, unless CfgIsdk.f_no_kochava is set,
 * configures Kochava. Each event method has two forms. One takes raw names and bundles, sends to
 * Facebook (when the logger exists) and to Kochava (unless disabled), and then calls
 * WebApi.doCheckAutoLogin. The other takes a TrackerOption whose flags choose the destinations,
 * and posts the Garvitia part through doTrackingGarvitia. init returns a new instance on every
 * call.
 */
package custom;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;

/**
 * Fans tracking events out to Facebook, Kochava and the Garvitia API.
 */
public class TrackerApp {
    /**
     * Set to true at the end of doInit, after both SDKs are set up.
     */
    public static boolean isInit;
	/**
	 * Null until doInit runs; every Facebook logging call here is skipped while it is null.
	 */
	public static AppEventsLogger AppEventsLogger_;

    public static TrackerApp init() {return new TrackerApp();}

    /**
     * FacebookSdk is initialised before Kochava because the Kochava configuration takes its
     * context from FacebookSdk.getApplicationContext(). AutoLog turns Facebook's automatic event
     * logging on or off.
     */
    public void doInit(Context context, boolean AutoLog, String KochavaAppGuid) {
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setAutoLogAppEventsEnabled(AutoLog);
		AppEventsLogger.activateApp(context);
        AppEventsLogger_ = AppEventsLogger.newLogger(context);
        if (!CfgIsdk.f_no_kochava) {
        Tracker.configure(new Tracker.Configuration(FacebookSdk.getApplicationContext())
                .setAppGuid(KochavaAppGuid)
                .setLogLevel(0));
        }
        isInit = true;
    }

    public void doTrackingEvent(String eventFB, String eventKochava, Bundle bundleFB, Bundle bundleKochava) {
        if (AppEventsLogger_ != null) {AppEventsLogger_.logEvent(eventFB, bundleFB);}

        if (!CfgIsdk.f_no_kochava) {
		// Kochava custom values are all text, made with "" + value, so 9.9 becomes "9.9" and a
		// null value becomes "null".
		Tracker.Event event = new Tracker.Event(eventKochava);
        if (bundleKochava != null) {
			for (String key : bundleKochava.keySet()) {
                event.addCustom(key, "" + bundleKochava.get(key));
            }
        }
		Tracker.sendEvent(event);
        }
        // Runs after the SDK events whether or not either SDK sent anything, with a null argument.
        WebApi.init().doCheckAutoLogin(null);
    }

    /**
     * Each destination has its own flag on option, so any mix of the three can be sent. A null
     * option sends nothing.
     */
    public void doTrackingEvent(TrackerOption option) {
        if (option == null) {return;}
        if (option.isFacebook) {
            if (AppEventsLogger_ != null) {AppEventsLogger_.logEvent(option.strEventNameFB, option.BundleFB);}
        }
        if (option.isKochava) {
            Tracker.Event event = new Tracker.Event(option.strEventNameKochava);
            if (option.BundleKochava != null) {                for (String key : option.BundleKochava.keySet()) {                    event.addCustom(key, "" + option.BundleKochava.get(key));
                }
            }
            Tracker.sendEvent(event);

        }
        if (option.isGarvitia) {

            // The Garvitia body is flat strings: event_name plus every BundleGarvitia entry as
            // text. A bundle key named event_name overwrites it, because the bundle entries are
            // put afterwards.
            Bundle bnd = new Bundle();
            bnd.putString("event_name", option.strEventNameGarvitia);
            if (option.BundleGarvitia != null) {
                for (String key : option.BundleGarvitia.keySet()) {
                    bnd.putString(key, "" + option.BundleGarvitia.get(key));
                }
            }

            BoilerplateMain boilerplate_ = BoilerplateMain.init();
            boilerplate_.setRequestBody(bnd);
            WebApi.init().doTrackingGarvitia(boilerplate_);
        }
    }

    /**
     * Sends one sample purchase of 9.9 USD and one sample registration through the raw-argument
     * overloads.
     */
    public void testMethod() {


        doTrackingPurchase("fb_mobile_add_payment_info", "Purchase", "Helmet", "USD", 9.9);
        Bundle bundleFB = new Bundle();
        bundleFB.putString("fb_registration_method", "treg1");
        Bundle bundleKochava = new Bundle();
        bundleKochava.putString("registration", "treg1");
        doTrackingEvent("fb_mobile_complete_registration",
                "completed_registration",
                bundleFB,
                bundleKochava);

    }

    public void doTrackingPurchase(TrackerOption option) {
        if (option == null) return;
        if (option.isKochava) {
            // The blocking preference is read only when an Activity is supplied; without one, the
            // empty default lets the purchase through.
            String str_is_tracking_payment_kochava = "";
            if(option.Activity_!=null){
                str_is_tracking_payment_kochava = CfgIsdk.setget_preference_str("",  option.Activity_, CfgIsdk.get_id, "is_trackings67373payment_kochava");
                if(str_is_tracking_payment_kochava==null)str_is_tracking_payment_kochava = "";
            }

            CfgIsdk.LogCfgIsdk("doTrackingPurchase TrackerOption_.Activity_ "+option.Activity_ );
            CfgIsdk.LogCfgIsdk("doTrackingPurchase str_is_tracking_payment_kochava "+str_is_tracking_payment_kochava );
            // Only the exact stored value "0" blocks the Kochava purchase. Empty or any other
            // value lets it through, though f_no_kochava can still suppress it.
            if(!str_is_tracking_payment_kochava.equals("0")) {

                if (!CfgIsdk.f_no_kochava) {
                    Tracker.Event event = new Tracker.Event(option.strEventNameKochava)
                            .setName(option.strItemNameKochava)
                            .setPrice(option.dblPriceKochava)
                            .setCurrency(option.strCurencyKochava);
                    Tracker.sendEvent(event);
                }
                


            }else{
                CfgIsdk.LogCfgIsdk("doTrackingPurchase Blocked");

            }
        }
        if (option.isFacebook) {
            Bundle bundle = new Bundle();
            // Facebook receives the price as the event's value to sum, with the currency and item
            // name as parameters.
            bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, option.strCurencyFB);
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, option.strItemNameFB);
            if (AppEventsLogger_ != null) {
                AppEventsLogger_.logEvent(option.strEventNameFB, option.dblPriceFB, bundle);
            }
        }
        if (option.isGarvitia) {

            Bundle bnd = new Bundle();
            bnd.putString("event_name", option.strEventNameGarvitia);
            bnd.putString("item_name", option.strItemNameGarvitia);
            // Price is sent as text via String.valueOf, so 9.9 becomes "9.9", and type is fixed to
            // "purchase".
            bnd.putString("price", String.valueOf(option.dblPriceGarvitia));
            bnd.putString("currency", option.strCurencyGarvitia);
            bnd.putString("type", "purchase");

            BoilerplateMain boilerplate_ = BoilerplateMain.init();
            boilerplate_.setRequestBody(bnd);
            WebApi.init().doTrackingGarvitia(boilerplate_);
        }
    }

    /**
     * Order here is Kochava (unless disabled), then Facebook, then the auto-login check; every
     * call goes to both SDKs, with no per-destination flags.
     */
    public void doTrackingPurchase(String eventFB, String eventKochava, String item, String currency, double price) {

        if (!CfgIsdk.f_no_kochava) {
        Tracker.Event event = new Tracker.Event(eventKochava)
                .setName(item)
                .setPrice(price)
                .setCurrency(currency);
        Tracker.sendEvent(event);
        }


        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, item);
        if (AppEventsLogger_ != null) {
            AppEventsLogger_.logEvent(eventFB, price, bundle);
        }


        WebApi.init().doCheckAutoLogin(null);


    }


}
