/*
 * Tests UnionPayMethod and UnionPayActivity under Robolectric. startPay hosts UnionPayActivity,
 * which starts UnionPay's PayActivity with the trade number and a mode, maps the returned
 * pay_result to a code and broadcasts it. The callback path starts PayActivity itself and reports
 * through the PayResponse. The tests build and run each started activity by hand, since
 * Robolectric only records starts.
 */
package com.ct108.sdk.pay.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ct108.sdk.CT108SDKManager;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnionPayTest {

	private final List<Object[]> results = new ArrayList<>();
	private final Application application = RuntimeEnvironment.getApplication();

	@Before
	public void listen() {
		application.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(new Object[] { intent.getIntExtra("resultCode", 1), intent.getStringExtra("msg"),
						intent.getSerializableExtra("user") });
			}
		}, new IntentFilter(application.getPackageName() + ".PaySDK"), Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void release() {
		// The dev flag lives in a process-wide singleton, so it is cleared after every test to
		// keep mode 01 from leaking into later ones.
		CT108SDKManager.getInstance().getConfigurator().setDev(false);
	}

	private UnionPayMethod method(Context context) {
		return new UnionPayMethod(context, (statusCode, msg, mapData) -> results.add(new Object[] { statusCode, msg, mapData }));
	}

	private static HashMap<String, Object> order() {
		HashMap<String, Object> order = new HashMap<>();
		order.put("res_client_trade_no", "TN1");
		// An Integer, so the tests can see order_no come back as the String "9".
		order.put("order_no", 9);
		return order;
	}

	/**
	 * Checks that the next activity started for a result is PayActivity with tn TN1 and the given
	 * mode: 00 normally, 01 in dev mode.
	 */
	private static ShadowActivity.IntentForResult startedUnionPay(Activity activity, String mode) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("TN1", started.intent.getStringExtra("tn"));
		assertEquals(mode, started.intent.getStringExtra("mode"));
		return started;
	}

	private static ShadowActivity runUnionPay(ShadowActivity.IntentForResult started) {
		// Setting PayActivity up runs its onCreate, which sets a result and finishes, so the
		// returned shadow holds that result.
		return shadowOf(Robolectric.buildActivity(PayActivity.class, started.intent).setup().get());
	}

	private Object[] next() {
		// Idling first delivers pending broadcasts; remove(0) throws if none came.
		shadowOf(Looper.getMainLooper()).idle();
		return results.remove(0);
	}

	private static Intent payResult(String result) {
		return new Intent().putExtra("pay_result", result);
	}

	@Test
	public void startPayHostsUnionPayAndBroadcastsItsResult() {
		method(application).startPay(order());
		Intent hosted = shadowOf(application).getNextStartedActivity();
		assertEquals(UnionPayActivity.class.getName(), hosted.getComponent().getClassName());

		// Setting the page up makes it start PayActivity for a result, in mode 00 since dev is
		// off.
		UnionPayActivity activity = Robolectric.buildActivity(UnionPayActivity.class, hosted).setup().get();
		ShadowActivity.IntentForResult started = startedUnionPay(activity, "00");
		ShadowActivity pay = runUnionPay(started);
		// PayActivity answered cancel, which the page maps to -4 and broadcasts before finishing
		// itself.
		shadowOf(activity).receiveResult(started.intent, pay.getResultCode(), pay.getResultIntent());

		Object[] broadcast = next();
		assertEquals(-4, broadcast[0]);
		assertEquals("支付取消", broadcast[1]);
		assertEquals("9", ((Map<?, ?>) broadcast[2]).get("order_no"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unionPayActivityRunsInDevModeAndMapsEachResult() {
		CT108SDKManager.getInstance().getConfigurator().setDev(true);
		// The trade number goes in under the order's key, res_client_trade_no, and reaches
		// PayActivity as tn.
		Intent hosted = new Intent(application, UnionPayActivity.class).putExtra("res_client_trade_no", "TN1");
		UnionPayActivity activity = Robolectric.buildActivity(UnionPayActivity.class, hosted).setup().get();
		startedUnionPay(activity, "01");

		// The page maps the result whatever the request code. Across these tests, SUCCESS in any
		// letter case gives 0, while other results and a null intent give -1.
		activity.onActivityResult(0, 0, payResult("SUCCESS"));
		assertEquals(0, next()[0]);
		activity.onActivityResult(0, 0, payResult("fail"));
		assertEquals(-1, next()[0]);
		activity.onActivityResult(0, 0, null);
		assertEquals(-1, next()[0]);
	}

	@Test
	public void callbackStartsUnionPayAndReportsThroughOnPayed() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UnionPayMethod method = method(host);
		// With an Activity as context, the callback starts PayActivity directly, without
		// UnionPayActivity, so its result must be passed in through the method's onActivityResult.
		method.onPayedCallback().onCompleted(0, "", order());
		ShadowActivity.IntentForResult started = startedUnionPay(host, "00");
		ShadowActivity pay = runUnionPay(started);

		method.onActivityResult(started.requestCode, pay.getResultCode(), pay.getResultIntent());

		// Read without idling: this result comes through onPayed, synchronously.
		Object[] payed = results.remove(0);
		assertEquals(-4, payed[0]);
		assertEquals("支付取消", payed[1]);
		assertEquals("9", ((Map<?, ?>) payed[2]).get("order_no"));
	}

	@Test
	public void methodMapsResultsAndBroadcastsOnlyOnceAfterStartPay() {
		UnionPayMethod method = method(application);
		method.startPay(order());
		// After startPay, the first result is the broadcast, seen only once next() idles; the list
		// is then empty, so onPayed was not called as well.
		method.onActivityResult(0, 0, payResult("success"));
		assertEquals(0, next()[0]);
		assertTrue(results.isEmpty());

		// Later results on the same method arrive at once through onPayed, so startPay's broadcast
		// covers one result only.
		method.onActivityResult(0, 0, payResult("Success"));
		assertEquals(0, results.remove(0)[0]);
		method.onActivityResult(0, 0, payResult("error"));
		assertEquals(-1, results.remove(0)[0]);
		method.onActivityResult(0, 0, null);
		assertEquals(-1, results.remove(0)[0]);
	}

	@Test
	public void callbackAfterStartPayStillReportsThroughOnPayed() {
		UnionPayMethod method = method(application);
		method.startPay(order());
		// The callback after startPay puts the method back on onPayed, so the result is there
		// without idling.
		method.onPayedCallback().onCompleted(0, "", order());
		method.onActivityResult(0, 0, payResult("success"));
		assertEquals(0, results.remove(0)[0]);
	}

	@Test
	public void failedTradeNumberIsLoggedAndReported() {
		HashMap<String, Object> map = new HashMap<>();
		// The message is logged under CT108SDK and reported at once as -1 with the same map.
		method(application).onPayedCallback().onCompleted(2, "no trade number", map);

		assertEquals("no trade number", ShadowLog.getLogsForTag("CT108SDK").get(0).msg);
		assertEquals(-1, results.get(0)[0]);
		assertEquals("no trade number", results.get(0)[1]);
		assertEquals(map, results.get(0)[2]);
	}

	@Test
	public void touchShowsTheHintAndIsConsumed() {
		// Built from an empty intent, with no trade number.
		UnionPayActivity activity = Robolectric.buildActivity(UnionPayActivity.class, new Intent()).setup().get();
		long now = SystemClock.uptimeMillis();

		// A touch down is consumed by returning true, and it shows the hint toast.
		assertTrue(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertEquals("当前正在支付页，点击返回按钮关闭", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderRequestCarriesWayOp() {
		assertEquals("way_wap_unionbank_secure", method(application).addAdditionalData(new HashMap<String, Object>()).get("Way_Op"));
	}
}
