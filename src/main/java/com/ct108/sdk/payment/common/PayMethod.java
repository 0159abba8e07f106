/*
 * Base class for pay methods: a subclass implements the lifecycle hooks, starts a payment from an
 * order map, adds fields to the order request and names its operation. Results leave through
 * onPayed, which calls the PayResponse given at construction, or through sendBroadcast, an
 * app-internal intent.
 */
package com.ct108.sdk.payment.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ct108.sdk.identity.listener.MCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * A pay method. The host forwards its activity's lifecycle and results to it; the method reports
 * through the caller's PayResponse, or by broadcast.
 */
public abstract class PayMethod {

	protected Context context;
	/**
	 * onPayed calls this without checking, so it must be non-null for any method that reports
	 * through onPayed.
	 */
	private PayCenter.PayResponse payResponse;

	public PayMethod(Context context, PayCenter.PayResponse payResponse) {
		this.context = context;
		this.payResponse = payResponse;
	}

	public abstract void onCreate(Bundle savedInstanceState);

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onRestart();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void InitInActivity(Context context);

	public abstract void InitInApplication(Context context);

	public abstract MCallBack onPayedCallback();

	public abstract void startPay(HashMap<String, Object> orderMap);

	protected abstract Map<String, Object> addAdditionalData(Map<String, Object> params);

	public abstract String getWayOpName();

	protected void onPayed(int statusCode, String msg, HashMap<String, Object> mapData) {
		payResponse.onPayed(statusCode, msg, mapData);
	}

	/**
	 * The same broadcast as UnionPayActivity's: action package name + ".PaySDK", limited to the
	 * package, the order under "user".
	 */
	protected void sendBroadcast(int state, String msg, HashMap<String, Object> order) {
		// The host's IntentFilter must use exactly this action to hear the result.
		Intent intent = new Intent(context.getPackageName() + ".PaySDK");
		intent.setPackage(context.getPackageName());
		intent.putExtra("resultCode", state);
		// A null message goes out as an empty string, so getStringExtra("msg") on the receiving
		// side is never null for these broadcasts.
		intent.putExtra("msg", msg == null ? "" : msg);
		intent.putExtra("user", order);
		context.sendBroadcast(intent);
	}
}
