/*
 * Mutable holder for the pay way's version string, null until setVersion is called.
 */
package com.ct108.sdk.payment;

public class PayWayInfo {

	private String version;

	/**
	 * The pay way's version, sent with each Alipay order request as Way_Version_No.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
