/*
 * Static helpers that answer device, package, screen and manifest-metadata queries from one stored
 * Activity, open store and browser pages, and pass purchase and game requests to a listener. The
 * constructor stores the activity and listener in static fields that all methods share. Init must
 * then run before the screen and meta getters, because it fills the display metrics and metadata
 * bundle. Every static method reads the stored activity, so none works until an instance has been
 * built.
 */
package com.welsatec.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JniProxy
{
	private static String TAG = "JniProxy";
	private static Activity mActivity;
	private static ApplicationInfo mApplicationInfo;
	private static Bundle mBundle;
	private static OnJniListener mListener;
	private static DisplayMetrics mDisplayMetrics;

	/**
	 * Assigns static fields, so a second instance replaces the activity and listener for every
	 * caller.
	 */
	public JniProxy(Activity activity, OnJniListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void Init() {
		try {
			mApplicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
					PackageManager.GET_META_DATA);
			mBundle = mApplicationInfo.metaData;
		} catch (NameNotFoundException e) {
			Log.e(TAG, "init application info failed.");
			e.printStackTrace();
		}

		mDisplayMetrics = new DisplayMetrics();
		// Captured once; later screen changes are not reflected until Init runs again.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	}

	public static String GetResourcePath() {
		return mActivity.getApplication().getPackageResourcePath();
	}

	public static String GetPackageName() {
		return mActivity.getPackageName();
	}

	/**
	 * For package com.example.app this yields <external root>/Android/data/com.example.app/files/
	 * with a trailing slash, so callers can append a file name directly.
	 */
	public static String GetStoragePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
				+ mActivity.getPackageName() + "/files/";
	}

	/**
	 * Locale.toString gives language and country joined by an underscore, such as en_US.
	 */
	public static String GetLanguage() {
		return Locale.getDefault().toString();
	}

	public static float GetScreenDensity() {
		return mDisplayMetrics.density;
	}

	public static int GetScreenDpi() {
		return mDisplayMetrics.densityDpi;
	}
	
	public static String GetDeviceImsi() {
		TelephonyManager telephonyManager = (TelephonyManager) 
				mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the SIM operator code (MCC followed by MNC digits), not the subscriber identity.
		return telephonyManager.getSimOperator();
	}

	/**
	 * A lookup failure is thrown to the caller rather than handled here.
	 */
	public static String GetVersionName() throws NameNotFoundException {
		return mActivity.getPackageManager().getPackageInfo(GetPackageName(), 0).versionName;
	}

	public static boolean IsNetworkAvailable() {
		return NetworkConnect.isNetworkConnected(mActivity);
	}

	@SuppressLint("InlinedApi")
	public static boolean IsAirplaneModeOn() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			// A missing setting defaults to 0, which reads as off.
			return Settings.System.getInt(mActivity.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			return Settings.System.getInt(mActivity.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}
	}

	public static void RateGame() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=" + mActivity.getPackageName()));
			intent.setPackage("com.android.vending");
			// Checking for a handler first means a missing store app falls through to the web
			// page, and if neither resolves nothing is started.
			if (intent.resolveActivity(mActivity.getPackageManager()) != null)
			{
				mActivity.startActivity(intent);
			}
			else
			{
				// Fall back to the Play Store web page when the store app is missing
				Intent webIntent = new Intent(Intent.ACTION_VIEW);
				webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
				if (webIntent.resolveActivity(mActivity.getPackageManager()) != null)
					mActivity.startActivity(webIntent);
			}
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "GoogleMarket Intent not found");
		}
	}
	
	public static void ShowAppPage(String packageName) {  
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+packageName));  
		// Needs the store app installed, because its launch intent supplies the component that the
		// view intent targets.
		intent.setComponent(mActivity.getPackageManager().getLaunchIntentForPackage("com.android.vending").getComponent());   
		mActivity.startActivity(intent);  
	}
	
	public static boolean IsAppInstalled(String packageName) {
		PackageInfo packageInfo = null;  
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(packageName, 0);  
		} catch (NameNotFoundException e) {}      
		// True only when the lookup succeeded, since NameNotFoundException is swallowed and leaves
		// packageInfo null.
		return packageInfo != null;
	}
	
	public static void AddClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static void OpenURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));		
		mActivity.startActivity(intent);
	}

	/**
	 * Runs the listener on the caller's thread; StartIap and OnRequest both need the listener
	 * passed to the constructor.
	 */
	public static void StartIap(int point) {
		mListener.onStartIap(point);
	}
	
	public static boolean OnRequest(int request) {
		return mListener.onGameRequest(request);
	}
	
	public static String GetDate() {
		Date date = new Date(System.currentTimeMillis());
		// Produces eight digits, year then month then day, in the default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		return simpleDateFormat.format(date);
	}
	
	public static String GetMetaString(String key) {
		// Returns null when the key is absent or not a string.
		return mBundle.getString(key);
	}
	
	public static int GetMetaInt(String key) {
		// Returns 0 when the key is absent or not an int, so 0 cannot be told apart from a missing
		// entry.
		return mBundle.getInt(key);
	}
}
