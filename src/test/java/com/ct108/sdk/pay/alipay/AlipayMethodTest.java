/*
 * Tests AlipayMethod's two ways to pay: startPay, which answers by the .PaySDK broadcast, and the
 * onPayedCallback path, which answers through the PayResponse. A Robolectric shadow of PayTask.pay
 * lets each test choose the raw answer and read the exact order string paid. The receiver and the
 * response both append to one list, which await drains oldest first.
 */
package com.ct108.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ct108.sdk.payment.PaymentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlipayMethodTest.ShadowPayTask.class)
public class AlipayMethodTest {

	/** Answers what the test sets, in place of the stand-in's cancel, and keeps what it was asked to pay. */
	@Implements(PayTask.class)
	public static class ShadowPayTask {
		/**
		 * Static so the tests can set and read them; setUp resets both before each test.
		 */
		static String answer;
		static String paidInfo;

		@Implementation
		protected String pay(String orderInfo) {
			paidInfo = orderInfo;
			return answer;
		}
	}

	private final List<Object[]> results = new ArrayList<>();
	private AlipayMethod method;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(new Object[] { intent.getIntExtra("resultCode", 1), intent.getStringExtra("msg"),
						intent.getSerializableExtra("user") });
			}
		}, new IntentFilter(activity.getPackageName() + ".PaySDK"), Context.RECEIVER_NOT_EXPORTED);
		method = new AlipayMethod(activity, (statusCode, msg, mapData) -> results.add(new Object[] { statusCode, msg, mapData }));
		ShadowPayTask.answer = "resultStatus={9000};memo={};result={paid}";
		// Null lets a test prove that pay was never called.
		ShadowPayTask.paidInfo = null;
	}

	private Object[] await() throws InterruptedException {
		// At most 500 rounds of 10 ms, idling the main looper so posted results run; if none
		// arrives, remove(0) throws and the test fails.
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.remove(0);
	}

	private static HashMap<String, Object> order(String content, String sign) {
		HashMap<String, Object> order = new HashMap<>();
		order.put("res_client_content", content);
		order.put("res_client_sign_type", "RSA");
		order.put("res_client_sign", sign);
		// An Integer, so the tests can see order_no come back as the String "42".
		order.put("order_no", 42);
		return order;
	}

	@Test
	public void startPayBroadcastsResultWithOrder() throws Exception {
		method.startPay(order("a=1&b=2", "s+/="));

		Object[] result = await();
		assertEquals(0, result[0]);
		assertEquals("支付成功", result[1]);
		assertEquals("42", ((Map<?, ?>) result[2]).get("order_no"));
		assertEquals(ShadowPayTask.answer, ((Map<?, ?>) result[2]).get("result"));
		// startPay keeps the content as given, URL-encodes the sign ("s+/=" becomes s%2B%2F%3D)
		// and quotes it, then appends sign_type quoted.
		assertEquals("a=1&b=2&sign=\"s%2B%2F%3D\"&sign_type=\"RSA\"", ShadowPayTask.paidInfo);
	}

	@Test
	public void callbackPaysDecodedContentAndReportsThroughOnPayed() throws Exception {
		// This path URL-decodes the content first: a%3D1%26b%3D2 becomes a=1&b=2.
		method.onPayedCallback().onCompleted(0, "", order("a%3D1%26b%3D2", "XYZ"));

		Object[] result = await();
		assertEquals(0, result[0]);
		assertEquals("42", ((Map<?, ?>) result[2]).get("order_no"));
		assertEquals("a=1&b=2&sign=\"XYZ\"&sign_type=\"RSA\"", ShadowPayTask.paidInfo);
	}

	@Test
	public void failedOrderRequestReportsItsMessageAndPaysNothing() throws Exception {
		HashMap<String, Object> map = order("a", "b");
		method.onPayedCallback().onCompleted(3, "no order", map);

		// Read without await: a nonzero status is reported at once, as -1 with the request's
		// message and map, and pay is never reached.
		Object[] result = results.remove(0);
		assertEquals(-1, result[0]);
		assertEquals("no order", result[1]);
		assertEquals(map, result[2]);
		assertNull(ShadowPayTask.paidInfo);
	}

	@Test
	public void statusesMapToCodesOnBothPathsAndBroadcastIsOnlyForStartPay() throws Exception {
		// Covers 6001 mapping to -4 (cancel), 8000 with its fields reordered and a braced result
		// mapping to -2, 4000 mapping to -1, and a missing resultStatus and a null answer both
		// mapping to -1.
		String[] answers = { "resultStatus={6001};memo={a;b};result={}", "memo={};resultStatus={8000};result={{\"k\":1}}",
				"resultStatus={4000};memo={};result={}", "memo={}", null };
		Object[][] expected = { { -4, "支付取消" }, { -2, "支付结果确认中" }, { -1, "支付失败" }, { -1, "支付失败" }, { -1, "支付失败" } };
		for (int i = 0; i < answers.length; i++) {
			ShadowPayTask.answer = answers[i];
			method.startPay(order("c", "s"));
			Object[] broadcast = await();
			// Each call must add exactly one entry; a broadcast from this path or a PayResponse
			// call from startPay would leave a stale entry that shifts every later await.
			method.onPayedCallback().onCompleted(0, "", order("c", "s"));
			Object[] payed = await();
			for (Object[] result : new Object[][] { broadcast, payed }) {
				assertEquals(answers[i], expected[i][0], result[0]);
				assertEquals(answers[i], expected[i][1], result[1]);
			}
			// For the null answer this passes whether result holds null or is missing.
			assertEquals(answers[i], ((Map<?, ?>) payed[2]).get("result"));
		}
	}

	@Test
	public void checkLogsTheAccountAnswer() throws Exception {
		// check logs asynchronously, hence the wait loop; the shadow covers only pay, so PayTask's
		// own checkAccountIfExist answers false.
		method.check();

		for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Alipay").isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("检查结果是 : false", ShadowLog.getLogsForTag("Alipay").get(0).msg);
	}

	@Test
	public void orderRequestCarriesWayVersionAndWayOp() {
		// PaymentManager is a singleton, and this version is not reset after the test.
		PaymentManager.getInstance().getPayWayInfo().setVersion("3.2");

		// addAdditionalData is protected; the test reaches it by sharing AlipayMethod's package.
		Map<String, Object> params = method.addAdditionalData(new HashMap<String, Object>());

		assertEquals("3.2", params.get("Way_Version_No"));
		assertEquals("way_wap_alipay_secure", params.get("Way_Op"));
	}
}
