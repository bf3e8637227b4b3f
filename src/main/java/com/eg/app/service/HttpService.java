/*
 * Passes a URL and parameter map to a fresh HttpConnectionService and returns its string result.
 */
package com.eg.app.service;

import java.util.HashMap;

public class HttpService {

	HttpConnectionService httpConnectionService = null;

	public String sendRequest(String url, HashMap<String, String> params) {
		// Each call replaces the field, so it only holds the most recent instance.
		httpConnectionService = new HttpConnectionService();
		return httpConnectionService.sendRequest(url, params);
	}

	
}
