/*
 * Drives one Alipay and one UnionPay payment through Robolectric and only prints what arrives,
 * asserting nothing. Alipay reports asynchronously, so the test waits on the broadcast count.
 * UnionPay needs each screen it opens to be built and run by hand, with its result passed back to
 * the page that started it.
 */
package com.ct108.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ct108.sdk.pay.alipay.AlipayMethod;
import com.ct108.sdk.pay.union.UnionPayActivity;
import com.ct108.sdk.pay.union.UnionPayMethod;
import com.ct108.sdk.payment.common.PayCenter;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

/**
 * The host's part: an Activity, a receiver for the .PaySDK broadcast and a PayResponse that print
 * what they get, then one order paid with each pay method. Run: mvn -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	/**
	 * Broadcasts seen so far; the Alipay wait loop stops once this is nonzero.
	 */
	private int received = 0;

	@Test
	public void payOneOrderWithEachMethod() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received++;
				// 1 is only the fallback for a missing resultCode; the tests expect 0 or negative
				// codes.
				System.out.println("broadcast: resultCode=" + intent.getIntExtra("resultCode", 1) + " msg="
						+ intent.getStringExtra("msg") + " user=" + intent.getSerializableExtra("user"));
			}
		}, new IntentFilter(host.getPackageName() + ".PaySDK"), Context.RECEIVER_NOT_EXPORTED);
		PayCenter.PayResponse response = (statusCode, msg, mapData) -> System.out
				.println("onPayed: " + statusCode + " " + msg + " " + mapData);

		HashMap<String, Object> alipayOrder = new HashMap<>();
		// The content is the order string Alipay pays; AlipayMethod appends the sign and sign type
		// to it in quotes.
		alipayOrder.put("res_client_content", "partner=\"2088\"&out_trade_no=\"A1\"&total_fee=\"0.01\"");
		alipayOrder.put("res_client_sign_type", "RSA");
		alipayOrder.put("res_client_sign", "c2lnbg==");
		alipayOrder.put("order_no", "A1");
		System.out.println("Alipay order A1");
		new AlipayMethod(host, response).startPay(alipayOrder);
		// Waits at most 500 rounds of 10 ms, about five seconds, idling the main looper each round
		// so queued work, including the broadcast, runs.
		for (int i = 0; i < 500 && received == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		HashMap<String, Object> unionOrder = new HashMap<>();
		unionOrder.put("res_client_trade_no", "201612160001");
		unionOrder.put("order_no", "U1");
		System.out.println("UnionPay order U1");
		new UnionPayMethod(host, response).startPay(unionOrder);
		// Robolectric records started activities rather than launching them, so the
		// UnionPayActivity intent is read back here.
		Intent hosted = shadowOf(host).getNextStartedActivity();
		// Setting the page up makes it start UnionPay's PayActivity for a result.
		Activity page = Robolectric.buildActivity(UnionPayActivity.class, hosted).setup().get();
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		ShadowActivity unionPay = shadowOf(Robolectric.buildActivity(PayActivity.class, started.intent).setup().get());
		// Hands PayActivity's result back to the page as if the user returned from it.
		shadowOf(page).receiveResult(started.intent, unionPay.getResultCode(), unionPay.getResultIntent());
		// Delivers the broadcast the page sent with the mapped result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
