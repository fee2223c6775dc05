/*
 * Holds static helpers for the SDK's server calls and device facts. getChannelOP and
 * reportSdkStart each send one form POST with the Apache HTTP client on a new background thread.
 * getChannelOP signs its request with an MD5 over a fixed-order string and hands the response
 * body, or a fallback, to a listener, while reportSdkStart sends device details and only logs the
 * outcome. The device helpers supply network type, model, MAC, package name, IMEI and a meta-data
 * channel id; sign and the nested MD5 class produce lowercase hex digests.
 */
package com.solvarex.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solvarex.play.TQUnityContext;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class GetTargetGid {

	public interface GetChannelOpListener //获得渠道号后回调
	{
		/**
		 * Called on the worker thread, not on the caller's thread.
		 */
		public void onPrePayFinish(String result);
	}
	
	public static void getChannelOP(final String gid,final String type,final String channelId,
			final GetChannelOpListener listener)
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The same ts value goes into the signed string and into the ts field.
				String ts = "" + System.currentTimeMillis() / 1000; //当前时间秒
				// Keys appear in alphabetical order after the URL-encoded path, followed by a
				// fixed suffix; for gid=5, type=1, channelId=7 and ts=1000 the base begins
				// "POST&%2Fgame%2FgetTargetGid.xl&channelId=7&gid=5&ts=1000&type=1&".
				String signBase = "POST&%2Fgame%2FgetTargetGid.xl&channelId="+channelId +
						"&gid=" + gid + "&ts=" + ts + "&type=" + type + "&SIGN_SALT_PLACEHOLDER";
				String sig = MD5.getMD5(signBase);
				Log.d("TQSDK", "~~getChannelOP~~sig =" + sig);
				
				HttpPost request = new HttpPost("http://sdklogin.vendor-one.example/game/getTargetGid.xl");
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("gid", gid));  
		        params.add(new BasicNameValuePair("type", type));
		        params.add(new BasicNameValuePair("channelId", channelId));
		        params.add(new BasicNameValuePair("ts", ts));
		        params.add(new BasicNameValuePair("sig", sig));
		        int failures=0;
		        // retries until a 200 response; gives up after more than 3 failed attempts
		        while(true){
					try 
					{        
						// The entity is rebuilt on every pass from the same params, so retries
						// resend the same ts and sig.
						request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));		        
						// A fresh client per attempt, with only a 5000 ms connection timeout set.
						HttpClient httpClient = new DefaultHttpClient();  
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);  
						HttpResponse response = httpClient.execute(request);  	
						Log.d("TQSDK", "===" + response.getStatusLine().getStatusCode());
						// On a 200 response the listener is called, and the thread exits only if
						// the body is non-null; a non-200 status is thrown so that it joins the
						// failure path.
						if (response.getStatusLine().getStatusCode() ==200)
						{
							String result=EntityUtils.toString(response.getEntity());
							Log.d("TQSDK", "result=" + result);
							listener.onPrePayFinish(result);
							if(result!=null){
								return;
							}
						}
						else
						{
							throw new IOException("status " + response.getStatusLine().getStatusCode());
						}
					} catch(Exception e)
					{
						failures++;  
						Log.d("TQSDK", "~~getoptime=" + e.toString() + ",time=" + failures);
						// Retries follow immediately with no delay: failures 1 to 3 loop again,
						// and the fourth failure reports "3|0|0" and stops.
						if(failures>3){  
						  listener.onPrePayFinish("3|0|0");
						  return;
						} 
					}
		        }						
			}
		}
		).start();			
	}
	
	/**
	 * Sends a single report with constant status "1"; on failure it only logs and does not retry.
	 */
	public static void reportSdkStart(final Context context) //上报SDK启动
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				String ts = "" + System.currentTimeMillis() / 1000; //当前时间秒
				// The device id comes from TQUnityContext rather than from getImei.
				String imei = TQUnityContext.getInstance().getDeviceId(context);
				String mac = GetMacAddress(context);
				String ver = getModelVersion();
				String wifi = getCurrentNetType(context);
				String packageName = getPackageName(context);
				Log.i("TQSDK","reportSdkStart imei="+ imei+",mac="+mac+",ver="+ver+",wifi="+wifi+",package="+packageName);
				HttpPost request = new HttpPost("http://recharge.vendor-two.example/sdk.xl");
				List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        params.add(new BasicNameValuePair("gid", SdkConfig.gameOP));  
		        params.add(new BasicNameValuePair("imei", imei));  
		        params.add(new BasicNameValuePair("mac", mac));  
		        params.add(new BasicNameValuePair("ver", ver)); 
		        params.add(new BasicNameValuePair("wifi", wifi)); 
		        params.add(new BasicNameValuePair("time", ts));
		        params.add(new BasicNameValuePair("status", "1"));
		        params.add(new BasicNameValuePair("package", packageName)); 
		        try
		        {
		        	request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));		        
					HttpClient httpClient = new DefaultHttpClient();  
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);  
					HttpResponse response = httpClient.execute(request);  	
					Log.i("TQSDK","reportSdkStart="+response.getStatusLine().getStatusCode());
					if (response.getStatusLine().getStatusCode() == 200)
					{
						String result=EntityUtils.toString(response.getEntity());
						Log.i("TQSDK","reportSdkStart result="+result);
					}
		        }catch(Exception e)
				{
					Log.i("TQSDK","reportSdkStart network is faild");
				}
		 
			}
		}).start();
		
	}

	protected static String  getPackageName(Context context) {
		return context.getPackageName();
	}
	
     //从meta-data中获得tq_game_channdid
	public static String  GetMetaData(Context context)
	{
		int channelId = 0;
		try 
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt gives 0 for a missing key, so the result is "0"; only
			// NameNotFoundException is caught here.
			channelId = appInfo.metaData.getInt("tq_game_channdid");
		} catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		} 
		return (channelId+"");
	}
	
	/**
	 * MD5 signature over the key-sorted params (sign and signType skipped) followed by the secret, with all '&' removed.
	 */
	public static String sign(Map<String, String> params,String secret)
	{
		TreeMap<String ,String> treeParams = new TreeMap<String, String>(params);
		StringBuilder query = new StringBuilder(1024);
		// TreeMap iterates keys in sorted order and pairs with null values are skipped; for {b=2,
		// a=1, sign=x} and secret "s" the hashed text is "a=1b=2s", and any '&' inside values or
		// the secret is removed too.
		for(Map.Entry<String, String> entry: treeParams.entrySet())
		{
			if(!"sign".equals(entry.getKey())&&!"signType".equals(entry.getKey()))
			{
				if(entry.getValue() != null)
				{
					query.append(entry.getKey()).append("=").append(entry.getValue());
				}
			}
		}
		query.append(secret);
		String temp =query.toString();
		temp=temp.replaceAll("&","");
		// Digests are already lowercase hex, so toLowerCase only changes the unhashed text
		// returned when MD5 is unavailable.
		return MD5.getMD5(temp).toLowerCase();
		}
	
	//获得imei
	public static String getImei(Context context)
	{
		String imei="";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without permission getDeviceId may throw, and nothing here catches it.
		imei = tm.getDeviceId();
		return imei;
	}

	public static class MD5{
		/**
		 * Lowercase digits, so every digest is lowercase hex.
		 */
		private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		public static final String getMD5(String content){
			return MD5.getHash(content);
		}
		  
		public static String getHash(String content) {

		
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				// getBytes uses the default charset, so hashes of non-ASCII text depend on it.
				byte[] bytes = content.getBytes();
				digest.update(bytes);
				return toHexString(digest.digest());

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// If MD5 is unavailable, the input is returned unhashed.
				return content;
			}

		}

		public static String toHexString(byte[] b) {

			StringBuilder sb = new StringBuilder(b.length * 2);

			for (int i = 0; i < b.length; i++) {
				// High nibble first: byte 0xAB (-85) masks to 0xA0, shifts to 10 giving 'a', then
				// the low nibble gives 'b'.
				sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
				sb.append(HEX_DIGITS[b[i] & 0x0f]);

			}
			return sb.toString();

		}
	}		
	
	public static String   getCurrentNetType(final Context context) {
		String type = "";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			// Literal text "null" when there is no active network; other network types and
			// unlisted mobile subtypes leave "".
			type = "null";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			type = "wifi";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = networkInfo.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE
					|| subType == TelephonyManager.NETWORK_TYPE_CDMA) {
				type = "2g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				type = "3g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
				type = "4g";
			}
		}
		return type;
	}
	public static  String  getModelVersion() {
		// Spaces become underscores, e.g. "Model X 2" gives "Model_X_2".
		return Build.MODEL.replace(" ","_");
	}
	
	public static String GetMacAddress(final Context context) {
		try {
			String macAddress = "";
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
			return macAddress;
				
		} catch (Exception e) {
			Log.i("TQSDK", "macAddress is error"); 
			// Any exception, such as a missing wifi service, yields a single space instead of an
			// address.
			return " ";
		}
		
	}
}
