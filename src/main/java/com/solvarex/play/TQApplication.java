/*
 * At process start it calls Garvitia.InitAdjustSdk, creates the SDK through TQSDKFactory, and
 * calls its initApp after super.onCreate; getSdk exposes that instance.
 */
package com.solvarex.play;

import android.app.Application;
import android.util.Log;

import com.garvitia.android.Garvitia;

public class TQApplication extends Application {

	private TQSDKInterface _sdk;
	
	@Override
	public void onCreate() {
	
		Log.i("TQSDK", "$ tqapplication started "); 
		Garvitia.InitAdjustSdk(this);
		_sdk = TQSDKFactory.CreateSdk();
		super.onCreate();
		Log.i("TQSDK", "$ tqapplication call init App"); 		
		_sdk.initApp(this);
	}

	public TQSDKInterface getSdk() {
		return _sdk;
	}

}
