/*
 * Drives an Alipay payment: order fields from the server are turned into a signed pay string,
 * PayTask.pay runs it on a worker thread, and the raw result is posted back to mHandler, which
 * maps the Alipay status to a result code. Orders arrive by two routes: startPay sets
 * needSendBroadcast and calls createOrder directly, while the MCallBack returned by
 * onPayedCallback calls createOrder only after a successful order request. The flag decides
 * whether an outcome goes out by sendBroadcast, which then clears it, or by onPayed.
 */
package com.ct108.sdk.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.ct108.sdk.identity.listener.MCallBack;
import com.ct108.sdk.payment.PaymentManager;
import com.ct108.sdk.payment.common.PayCenter;
import com.ct108.sdk.payment.common.PayMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AlipayMethod extends PayMethod {

	/**
	 * True from startPay until its first result or failure is reported; createOrder and the
	 * handler read it to choose sendBroadcast over onPayed.
	 */
	private boolean needSendBroadcast = false;
	/**
	 * Message.what values telling mHandler whether msg.obj holds a pay result map or the account
	 * check boolean.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	public AlipayMethod(Context context, PayCenter.PayResponse cb) {
		super(context, cb);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void InitInActivity(Context context){
		
	}
	
	@Override
	public void InitInApplication(Context context){
		
	}

	@Override
	public MCallBack onPayedCallback() {
		return aliCallBack;
	}
	
	private MCallBack aliCallBack = new MCallBack() {

		@Override
		public void onCompleted(int statusCode, String msg, HashMap<String, Object> mapData) {
			// A non-zero status is reported as -1 with the server's message; status 0 means
			// mapData carries the content, sign fields and order_no that createOrder needs.
			if(statusCode != 0){
				onPayed(-1, msg, mapData);
			}else{
				createOrder(mapData);
			}
		}
	};

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs
	 * this object; worker threads hand their results to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
                HashMap<String,Object> map = (HashMap<String, Object>) msg.obj;
				
				PayResult payResult = new PayResult((String) map.get("result"));

				String resultStatus = payResult.getResultStatus();
				Log.d("Alipay", "payResult : " + payResult.toString());
                Log.d("Alipay","resultStatus : " + resultStatus );
				// Status 9000 is reported as 0, 6001 as -4, 8000 as -2 and any other value, a null
				// status included, as -1; each broadcast clears the flag, so it covers one result.
				if (TextUtils.equals(resultStatus, "9000")) {
					if (needSendBroadcast) {
						sendBroadcast(0, "支付成功", map);
						needSendBroadcast = false;
					} else {
						onPayed(0, "", map);
					}
				} else if (TextUtils.equals(resultStatus, "6001")) {
					if (needSendBroadcast) {
						sendBroadcast(-4, "支付取消", map);
						needSendBroadcast = false;
					} else {
						onPayed(-4, "支付取消", map);
					}
				} else if (TextUtils.equals(resultStatus, "8000")) {
					if (needSendBroadcast) {
						sendBroadcast(-2, "支付结果确认中", map);
						needSendBroadcast = false;
					} else {
						Log.e("Alipay","支付结果确认中");
						onPayed(-2, "支付结果确认中", map);
					}
				} else {
					if (needSendBroadcast) {
						sendBroadcast(-1, "支付失败", map);
						needSendBroadcast = false;
					} else {
						Log.e("Alipay","支付失败");
						onPayed(-1, "支付失败", map);
					}
				}
			}
				break;
			case SDK_CHECK_FLAG: {
				Log.d("Alipay", "检查结果是 : " + msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * The context must be an Activity or the cast throws on the worker thread; the answer is only
	 * logged under SDK_CHECK_FLAG.
	 */
	public void check() {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
			    PayTask payTask = new PayTask((Activity) context);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	@Override
	public void startPay(HashMap<String, Object> orderMap) {
		// Set before createOrder so its encoding step and any failure report take the broadcast
		// route.
		needSendBroadcast = true;
		createOrder(orderMap);
	}
	
	@Override
	protected Map<String, Object> addAdditionalData(Map<String, Object> params) {
		// Adds the pay way version from PaymentManager and the Way_Op name to the order request
		// parameters.
		params.put("Way_Version_No", PaymentManager.getInstance().getPayWayInfo().getVersion());
		params.put("Way_Op", getWayOpName());
		return params;
	}

	@Override
	public String getWayOpName() {
		return "way_wap_alipay_secure";
	}
	
	private void createOrder(HashMap<String, Object> map){
		Log.e("Alipay", map.toString());
		// 订单
		String res_client_content = (String) map.get("res_client_content");
		String res_client_sign_type = (String) map.get("res_client_sign_type");
		String res_client_sign = (String) map.get("res_client_sign");
		
		// 对签名进行处理
		try {
			// On the startPay route all three fields are URL-encoded first, so decoding the
			// content returns its original text while sign and sign type stay encoded; on the
			// callback route only the content is decoded.
			if(needSendBroadcast){
				res_client_content = URLEncoder.encode(res_client_content, "utf-8");
				res_client_sign_type = URLEncoder.encode(res_client_sign_type, "utf-8");
				res_client_sign = URLEncoder.encode(res_client_sign, "utf-8");
			}
			res_client_content = URLDecoder.decode(res_client_content,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			if (needSendBroadcast) {
				sendBroadcast(-1, "安全验证失败", map);
				needSendBroadcast = false;
			} else {
				onPayed(-1, "安全验证失败", map);
			}
			return;
		}
		// For content a=1, sign xyz and type RSA this gives a=1&sign="xyz"&sign_type="RSA".
		String payInfo = res_client_content + "&sign=" + "\"" + res_client_sign + "\"" + "&sign_type=" + "\"" + res_client_sign_type + "\"";	
		
		// A missing order_no throws NullPointerException before any thread starts.
		String order_no = map.get("order_no").toString();
		
		// PayTask.pay blocks, so it runs on a new thread and reports back through mHandler.
		Runnable payRunnable = new AliPayRunnable(payInfo, order_no);

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private final class AliPayRunnable implements Runnable {
		private final String orderInfo;
		private final String orderNo;

		private AliPayRunnable(String orderInfo, String orderNo) {
			this.orderInfo = orderInfo;
			this.orderNo = orderNo;
		}

		@Override
		public void run() {
			// 构造PayTask 对象
		    PayTask aliPayTask = new PayTask((Activity) context);
			// 调用支付接口，获取支付结果
		    String result = aliPayTask.pay(orderInfo);
			HashMap<String,Object> mapData = new HashMap<String, Object>();
			// order_no travels beside the result so the handler can pass it to listeners.
			mapData.put("order_no", orderNo);
			mapData.put("result", result);
			Message msg = new Message();
			msg.obj = mapData;
			msg.what = SDK_PAY_FLAG;
			mHandler.sendMessage(msg);
		}
	}

}
