/*
 * Starts UnionPay payments by two routes and reports the outcome by one of two channels. startPay
 * sets needSendBroadcast and opens UnionPayActivity in a new task with the trade and order
 * numbers; the MCallBack from onPayedCallback, once the order request succeeds, launches the
 * UnionPay plugin straight from the context. onActivityResult turns a returned pay_result into 0,
 * -4 or -1 and, while the flag is set, broadcasts once and clears it, otherwise calls onPayed. The
 * static unionOrderNo links each launch to the later result map.
 */
package com.ct108.sdk.pay.union;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.core.SDKLogger;
import com.ct108.sdk.identity.listener.MCallBack;
import com.ct108.sdk.payment.common.PayCenter;
import com.ct108.sdk.payment.common.PayMethod;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Map;

public class UnionPayMethod extends PayMethod {

	private boolean needSendBroadcast = false;

	/**
	 * Static, so every instance shares it and it holds only the most recent order number, which
	 * onActivityResult puts in the result map.
	 */
	public static String unionOrderNo = "";
	
	public UnionPayMethod(Context context, PayCenter.PayResponse payResponse) {
		super(context, payResponse);
	}

	private MCallBack unionPayCallback = new MCallBack() {
		
		@Override
		public void onCompleted(int statusCode, String msg, HashMap<String, Object> mapData) {
			
			// Mode 00 unless the configurator reports a dev build, which selects 01, the same rule
			// UnionPayActivity uses.
			String mode = "00"; // 发布
			if (CT108SDKManager.getInstance().getConfigurator().isDev()) {
				mode = "01"; // 开发
			}
			
			if (statusCode == 0) {// 成功获取支付订单号
				String res_client_trade_no = (String) mapData.get("res_client_trade_no");
				// A missing order_no throws NullPointerException here, before the plugin starts.
				unionOrderNo = mapData.get("order_no").toString();
				// This payment reports through onPayed, whatever an earlier startPay set.
				needSendBroadcast = false;

				try{
					UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, res_client_trade_no, mode);	
				}catch(Exception ex){
					Log.i("lzq","调起银联支付失败");
					// A failed launch reports -1 with an empty map, so no order number reaches the
					// listener.
					onPayed(-1, "支付失败", new HashMap<String,Object>());
				}
			} else {
				SDKLogger.debug(msg);
				// Order request failures pass on the server message and its map unchanged.
				onPayed(-1, msg, mapData);
			}
		}
	};
	
	@Override
	protected Map<String, Object> addAdditionalData(Map<String, Object> params) {
		params.put("Way_Op", getWayOpName());
		return params;
	}

	@Override
	public String getWayOpName() {
		return "way_wap_unionbank_secure";
	}

	@Override
	public void InitInActivity(Context context) {

	}

	@Override
	public MCallBack onPayedCallback() {
		return unionPayCallback;
	}

	@Override
	public void startPay(HashMap<String, Object> orderMap) {
		needSendBroadcast = true;
		String res_client_trade_no  = (String) orderMap.get("res_client_trade_no");
		unionOrderNo = orderMap.get("order_no").toString();

		Intent intent = new Intent(context, UnionPayActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("res_client_trade_no", res_client_trade_no);
		intent.putExtra("package_name", context.getPackageName());
		intent.putExtra("union_order_no", unionOrderNo);
		context.startActivity(intent);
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
		HashMap<String,Object> map = new HashMap<>();
		map.put("order_no", unionOrderNo);
		if(data == null){
			// The flag chooses broadcast or onPayed; the first broadcast and the callback flow clear it.
			if (needSendBroadcast) {
				sendBroadcast(-1, "支付失败", map);
				needSendBroadcast = false;
			} else {
				onPayed(-1, "支付失败", map);
			}
		}else{
			// Matching ignores case: success gives 0, cancel -4 and any other value -1; a result
			// without the pay_result extra throws NullPointerException.
			String payResult = data.getExtras().getString("pay_result");
			if(payResult.equalsIgnoreCase("success")){
				if (needSendBroadcast) {
					sendBroadcast(0, "支付成功", map);
					needSendBroadcast = false;
				} else {
					onPayed(0, "支付成功", map);
				}
			}else if(payResult.equalsIgnoreCase("cancel")){
				if (needSendBroadcast) {
					sendBroadcast(-4, "支付取消",map);
					needSendBroadcast = false;
				} else {
					onPayed(-4, "支付取消", map);
				}
			}else{
				if (needSendBroadcast) {
					sendBroadcast(-1, "支付失败",map);
					needSendBroadcast = false;
				} else {
					onPayed(-1, "支付失败", map);
				}
			}
		}
	}

	@Override
	public void InitInApplication(Context context) {

	}

}
