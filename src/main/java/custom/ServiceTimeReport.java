/*
 * Runs as a started service that drives two HandlerThread loops, which share data only through
 * preferences. StartServiceOne clears the "tr333dfg3" flag and starts the service. StopService
 * writes the flag and stops the service. The write loop reads the last lifecycle state stored
 * under "st747ew" and appends the current time to that state's own JSON list. The send loop, on
 * its own interval, gathers all four lists with the identifiers and a first-install marker, and
 * posts them through WebApi to the v2.3/tracking/time endpoint.
 */
package custom;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.garvitia.android.R;

import org.json.JSONArray;

/**
 * Records lifecycle timestamps and reports them on a timer until the "tr333dfg3" value becomes
 * non-empty or the service is destroyed.
 */
public class ServiceTimeReport extends Service {
	/**
	 * Used to build the start and stop Intents and to ask CfgIsdk whether the service is already
	 * running.
	 */
	private static final Class<?> ClassName = ServiceTimeReport.class;
	private boolean isServiceRunning = false;
	/**
	 * Kept as fields so that onDestroy can quit and interrupt the threads running the two loops.
	 */
	private HandlerThread handlTimeReport;
	private HandlerThread handlerSend;
	private final IBinder mBinder = new MyLocalBinder();
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("/b/", "ServiceTimeReport onBind");
		return mBinder;
	}
    /**
     * Returned from onBind so a client in the same process can reach this instance directly.
     */
    public class MyLocalBinder extends android.os.Binder {

        public ServiceTimeReport getService() {
            return ServiceTimeReport.this;
        }
    }

	/**
	 * The flag is written before the stop, so both loops break at their next check of "tr333dfg3".
	 */
	public static final void StopService(Activity activity) {
        CfgIsdk.setget_preference_str("1", activity, CfgIsdk.set_id, "tr333dfg3");
		CfgIsdk.LogCfgIsdk("isServiceRunning -> StopService ");
        activity.stopService(new Intent(activity, ClassName));
	}

    private static final void StartService(Activity activity) {
        activity.startService(new Intent(activity, ClassName));
    }

    /**
     * Clears the flag first, because a leftover value would make both loops break on their first
     * check. The service is then started only if CfgIsdk reports it is not running, so repeated
     * calls do not start a second one.
     */
    public static final void StartServiceOne(Activity activity) {
        boolean isServiceRunning = false;

        CfgIsdk.setget_preference_str("", activity, CfgIsdk.set_id, "tr333dfg3");

        isServiceRunning = CfgIsdk.isServiceRunning(ClassName, activity);
		CfgIsdk.LogCfgIsdk("isServiceRunning -> " + isServiceRunning);

        if (!isServiceRunning) {
            activity.startService(new Intent(activity, ClassName));
        }
    }

	@Override
	public void onCreate() {
		super.onCreate();
		isServiceRunning = false;
		// All start-up work is in onCreate_p; no Bundle is available here, so null is passed.
		onCreate_p(null);
	}

    /**
     * Appends the current time to the given JSON array text, or to a new list when it is empty;
     * returns "" if it can't be parsed.
     */
    public String setJSONArrayTime(String jsonRaw) {
		String ListTime_ = "";
		try {
			// For example "[1000]" becomes "[1000,now]", and null or "" becomes a one-element
			// array. The returned text is what gets stored for the next append.
			JSONArray times = new JSONArray(TextUtils.isEmpty(jsonRaw) ? "[]" : jsonRaw);
			times.put(System.currentTimeMillis());
			ListTime_ = times.toString();
		} catch (Exception e) {        }
		return ListTime_;
	}

    /**
	 * Starts two background loops: one records lifecycle timestamps, the other
	 * periodically sends them.
	 */
	public void onCreate_p(Bundle bnd) {

		// Both intervals are string resources, parsed with Integer.valueOf inside the loops and
		// used as milliseconds for Thread.sleep. A non-numeric value throws there, and the outer
		// catch ends that loop.
		String delaytracking_write = getResources().getString(R.string.delaytracking_write);
		String delaytracking_send = getResources().getString(R.string.delaytracking_send);

		CfgIsdk.LogCfgIsdk("ori : delaytracking_writeres  " + delaytracking_write + " delaytracking_sendres " + delaytracking_send);

		CfgIsdk.LogCfgIsdk("mod  : delaytracking_writeres  " + delaytracking_write + " delaytracking_sendres " + delaytracking_send);


		// Read once here and captured by the send loop for every request.
		final String sdk_key = getResources().getString(R.string.sdk_key);
		final String game_id = getResources().getString(R.string.game_id);

        handlTimeReport = new HandlerThread("ServiceTimeReport");
        handlTimeReport.start();
		Handler timeReport = new Handler(handlTimeReport.getLooper());
        timeReport.post(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
                        // The game state is read only to be logged.
                        String strk_gamestate = CfgIsdk.setget_preference_str("1", ServiceTimeReport.this, CfgIsdk.get_id, "gs6473jf2");
						CfgIsdk.LogCfgIsdk("ServiceTimeReport strk_gamestate" + strk_gamestate);
						if (!TextUtils.isEmpty(CfgIsdk.setget_preference_str("1", ServiceTimeReport.this, CfgIsdk.get_id, "tr333dfg3"))) break;
						int delay = Integer.valueOf(delaytracking_write);
						CfgIsdk.LogCfgIsdk("ServiceTimeReport delay " + delay);
						String ListTimeRaw_ = "";
                        // "st747ew" holds the last lifecycle state name, and each known name
                        // selects its own list key; for example "onPause" selects "ps244ff".
                        String strk_lc_state = CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, "st747ew");
						CfgIsdk.LogCfgIsdk("ServiceTimeReport strk_lc_state " + strk_lc_state);
						String str_keyUlti = "";
						if (strk_lc_state.equals("onDestroy")) {
							str_keyUlti = "des3244ff";
						}
						if (strk_lc_state.equals("onPause")) {
							str_keyUlti = "ps244ff";
						}
						if (strk_lc_state.equals("onCreate")) {
							str_keyUlti = "cr3244ff";
						}
						if (strk_lc_state.equals("onResume")) {
							str_keyUlti = "res3244ff";
						}
						// Nothing is recorded while no state has been stored.
						if (!TextUtils.isEmpty(strk_lc_state)) {
                            // A read-append-write cycle, so a list grows by one timestamp per
                            // interval while the state stays the same; none of these lists is
                            // cleared here.
                            ListTimeRaw_ = CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, str_keyUlti);
                            String ListTime_ = setJSONArrayTime(ListTimeRaw_);
                            CfgIsdk.setget_preference_str(ListTime_, ServiceTimeReport.this, CfgIsdk.set_id, str_keyUlti);
                            CfgIsdk.LogCfgIsdk("ServiceTimeReport str_keyUlti " + CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, str_keyUlti));
						}
                        // The first timestamp is taken immediately and the sleep comes after it.
                        // An interrupt from onDestroy throws out of the sleep and ends the loop
                        // through the outer catch.
                        Thread.sleep(delay);
					}        } catch (Exception e) {        }
			}
		});

        handlerSend = new HandlerThread("ServiceTimeReportSend");
        handlerSend.start();
		Handler timeReportSend = new Handler(handlerSend.getLooper());
        timeReportSend.post(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
                        String game_idCheck = CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, "game_idCheck6675s2");
                        String strk_gamestate = CfgIsdk.setget_preference_str("1", ServiceTimeReport.this, CfgIsdk.get_id, "gs6473jf2");
						CfgIsdk.LogCfgIsdk("ServiceimeReport strk_gamestate " + strk_gamestate);
						if (!TextUtils.isEmpty(CfgIsdk.setget_preference_str("1", ServiceTimeReport.this, CfgIsdk.get_id, "tr333dfg3"))) break;
						int delay = Integer.valueOf(delaytracking_send);
						CfgIsdk.LogCfgIsdk("ServiceTimeReport delay " + delay);
						// Sleeping before the send means the first request goes out one send
						// interval after start. The stop flag is checked only before the sleep.
						Thread.sleep(delay);
                        String ListTimeAll_destroy = CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, "des3244ff");
                        String ListTimeAll_pause = CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, "ps244ff");
                        String ListTimeAll_resume = CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, "res3244ff");
                        String ListTimeAll_create = CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, "cr3244ff");
                        String firstInstall_saved = CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, "firstinstall9342j");
						// The first pass that finds no marker sends first_install "0" and stores
						// "1", so later passes send "1".
						if (TextUtils.isEmpty(firstInstall_saved)) {
							firstInstall_saved = "0";
                            CfgIsdk.setget_preference_str("1", ServiceTimeReport.this, CfgIsdk.set_id, "firstinstall9342j");
						}

                        Bundle bnd = new Bundle();
						// Keys d, p, r and c carry the destroy, pause, resume and create lists,
						// each converted by CfgIsdk.jsonArray_timeConvert.
						bnd.putString("d", CfgIsdk.jsonArray_timeConvert(ListTimeAll_destroy));
						bnd.putString("p", CfgIsdk.jsonArray_timeConvert(ListTimeAll_pause));
						bnd.putString("r", CfgIsdk.jsonArray_timeConvert(ListTimeAll_resume));
						bnd.putString("c", CfgIsdk.jsonArray_timeConvert(ListTimeAll_create));
						bnd.putString("s", sdk_key);
						bnd.putString("g", game_id);
						bnd.putString("i", game_idCheck);
						bnd.putString("first_install", firstInstall_saved);
                        // Each pass builds a new request from the full stored lists; a pass that
                        // fails is logged and the next interval tries again.
                        try {
                        BoilerplateMain boilerplate_ = BoilerplateMain.init();
						boilerplate_.setServiceTimeReport(bnd);
                        CfgIsdk.LogCfgIsdk("doTimeTracking query " + boilerplate_.query);
						boilerplate_.url_api_custom = createUrl("v2.3/tracking/time");
						WebApi.init().doTimeTracking(boilerplate_);
                        } catch (Exception e) {
                            CfgIsdk.LogCfgIsdk("ServiceTimeReport send " + e);
                        }
					}        } catch (Exception e) {        }
			}
		});

	}

    /**
     * Builds the endpoint URL through CfgIsdk.strApiMakerManual with CfgIsdk.i_api_log.
     */
    public String createUrl(String str) {
        return CfgIsdk.strApiMakerManual(ServiceTimeReport.this, "v2.3/tracking/time", CfgIsdk.i_api_log);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends this instance's loops at once, even mid-sleep, so a restarted service never runs
		// beside them, and lets both threads finish.
		handlTimeReport.quit();
		handlTimeReport.interrupt();
		handlerSend.quit();
		handlerSend.interrupt();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isServiceRunning) {
			isServiceRunning = true;        }
        return super.onStartCommand(intent, flags, startId);
	}
}
