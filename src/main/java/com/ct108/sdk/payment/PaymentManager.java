/*
 * Eager process-wide singleton owning the one PayWayInfo, so a version set through it stays for
 * the whole process.
 */
package com.ct108.sdk.payment;

public class PaymentManager {

	private static final PaymentManager instance = new PaymentManager();
	private final PayWayInfo payWayInfo = new PayWayInfo();

	public static PaymentManager getInstance() {
		return instance;
	}

	public PayWayInfo getPayWayInfo() {
		return payWayInfo;
	}
}
