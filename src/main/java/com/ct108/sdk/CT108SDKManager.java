/*
 * Eagerly created process-wide singleton whose only job is to hand out one shared Configurator.
 */
package com.ct108.sdk;

public class CT108SDKManager {

	private static final CT108SDKManager instance = new CT108SDKManager();
	private final Configurator configurator = new Configurator();

	public static CT108SDKManager getInstance() {
		return instance;
	}

	public Configurator getConfigurator() {
		return configurator;
	}
}
