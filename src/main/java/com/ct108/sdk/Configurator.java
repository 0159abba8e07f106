/*
 * Holds the dev flag, false until set, shared through CT108SDKManager's single instance.
 */
package com.ct108.sdk;

public class Configurator {

	private boolean dev = false;

	/**
	 * In dev mode UnionPay runs against its test environment.
	 */
	public boolean isDev() {
		return dev;
	}

	public void setDev(boolean dev) {
		this.dev = dev;
	}
}
