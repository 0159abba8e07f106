/*
 * Answers fixed values and ignores the activity and order given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, which is not served: no payment service is reached, so
 * every payment answers cancelled (6001) in the SDK's raw result format and no account is found.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={no payment service};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}
}
