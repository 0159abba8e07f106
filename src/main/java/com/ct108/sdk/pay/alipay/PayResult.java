/*
 * Parses a raw payment result string into named parts and answers the resultStatus part by name.
 * Parts are kept in the order found, and text that fits no part is skipped.
 */
package com.ct108.sdk.pay.alipay;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Alipay SDK's raw result, resultStatus={...};memo={...};result={...}, in its parts. A part
 * ends at the brace before the next part or at the end, so a value may hold braces itself.
 */
public class PayResult {

	/**
	 * Group 1 is the name and group 2 the value; the lazy value stops at the first closing brace
	 * followed by ;name={ or the end, so result={{"k":1}} gives {"k":1} and memo={a;b} gives a;b.
	 */
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private final Map<String, String> parts = new LinkedHashMap<>();

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher matcher = PART.matcher(rawResult);
		while (matcher.find()) {
			// A repeated name keeps its first position but takes the later value.
			parts.put(matcher.group(1), matcher.group(2));
		}
	}

	/**
	 * Null when the raw result is null or has no resultStatus.
	 */
	public String getResultStatus() {
		return parts.get("resultStatus");
	}

	@Override
	public String toString() {
		return parts.toString();
	}
}
