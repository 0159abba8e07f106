/*
 * Only a holder for the PayResponse callback interface; it keeps no state.
 */
package com.ct108.sdk.payment.common;

import java.util.HashMap;

public class PayCenter {

	/**
	 * How a pay method hands its result to its caller.
	 */
	public interface PayResponse {

		void onPayed(int statusCode, String msg, HashMap<String, Object> mapData);
	}
}
