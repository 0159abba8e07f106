/*
 * Hosts one UnionPay payment opened by UnionPayMethod.startPay: onCreate reads the trade and order
 * numbers from the intent and launches the UnionPay plugin, onActivityResult maps its pay_result
 * to a code and broadcasts it, and the activity then finishes. Results leave only through
 * sendBroadcast, as an intent limited to this app's package.
 */
package com.ct108.sdk.pay.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.identity.ui.Ct108Toast;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;

public class UnionPayActivity extends Activity {

	String packageName;
	String unionOrderNo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mode 00 is used unless the configurator reports a dev build, which selects 01.
		String mode = "00"; // 发布
		if (CT108SDKManager.getInstance().getConfigurator().isDev()) {
			mode = "01"; // 开发
		}
		
		String resClientTradeNo = this.getIntent().getStringExtra("res_client_trade_no");
		// Set before the plugin starts so a launch failure can still build the broadcast action.
		packageName = getPackageName();
		unionOrderNo = this.getIntent().getStringExtra("union_order_no");
		try{
			UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, resClientTradeNo, mode);	
		}catch(Exception ex){
			sendBroadcast(-1, "支付失败", new HashMap<String,Object>());
			this.finish();
		}
	}

	public void sendBroadcast(int state, String msg, HashMap<String, Object> order) {
		// The action is the package name plus .PaySDK, and the order map travels as the
		// serializable extra user.
		String action = packageName + ".PaySDK";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(getPackageName());
		intent.putExtra("resultCode", state);
		if(msg == null){
			msg = "";
		}
		intent.putExtra("msg", msg);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", order);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		HashMap<String,Object> map = new HashMap<>();
		map.put("order_no", unionOrderNo);
		// A null result intent is reported as -1; otherwise pay_result is compared ignoring case,
		// success giving 0, cancel -4 and anything else -1.
		if(data == null){
			sendBroadcast(-1, "支付失败", map);
		}else{
			String payResult = data.getExtras().getString("pay_result");
			if(payResult.equalsIgnoreCase("success")){
				sendBroadcast(0, "支付成功", map);
			}else if(payResult.equalsIgnoreCase("cancel")){
				sendBroadcast(-4, "支付取消",map);
			}else{
				sendBroadcast(-1, "支付失败",map);
			}
		}
		this.finish();
    } 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Ct108Toast.makeText(this, "当前正在支付页，点击返回按钮关闭",
					Toast.LENGTH_SHORT).show();
		}
		// Every touch is consumed, and a press shows a toast pointing to the back button.
		return true;
	}
}
