/*
 * Turns a map of form fields into a URL-encoded body, POSTs it with HttpURLConnection and reads
 * the reply back as one UTF-8 string.
 */
package com.eg.app.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpConnectionService {

    /**
     * POSTs the params form-encoded to the url and returns the reply's body, or "" when the
     * request fails.
     */
    public String sendRequest(String url, HashMap<String, String> postDataParams) {
        StringBuilder response = new StringBuilder();
        try {
            StringBuilder postData = new StringBuilder();
            // Pairs are joined by '&' only between entries, in the map's own iteration order; an
            // empty map sends an empty body, and a null key or value makes encode throw, which
            // ends in the catch below.
            for (Map.Entry<String, String> param : postDataParams.entrySet()) {
                if (postData.length() > 0) {
                    postData.append('&');
                }
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Must be set before getOutputStream, which otherwise refuses to open a request body.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(postData.toString().getBytes("UTF-8"));
            os.close();

            // An error status such as 404 makes getInputStream throw, so the caller gets "" rather
            // than the error body.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line breaks, so a multi-line reply comes back joined into one line.
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            br.close();
        } catch (Exception e) {
            Log.e("HttpConnectionService", "Request to " + url + " failed", e);
            return "";
        }
        return response.toString();
    }
}
