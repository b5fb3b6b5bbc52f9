/*
 * Blocking HTTP helper: fetch opens the URL, possibly redirected by route, reads the whole body
 * and decodes it as utf-8, logging both the URL and the body. fetchWithParams first appends a
 * query string built by RequestParams, which URL-encodes each key and value.
 */
package com.d.a.net;

import com.d.a.mapping.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpClient {
	private String encoding;


	public HttpClient() {
		encoding = "utf-8";
	}


	public String fetch(String url) throws IOException {
		// try-with-resources closes the response stream even when reading fails.
		try (InputStream in = openStream(url)) {
			String s = readStream(in, encoding);
			Logger.logObject(this, s);
			return s;
		}
	}


	protected void configureConnection(HttpURLConnection connection) {
		connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		// Both timeouts are 5000 ms; subclasses can override this method to change the headers or
		// timeouts.
		connection.setConnectTimeout(5 * 1000);
		connection.setReadTimeout(5 * 1000);
	}


	/**
	 * With the system property go.backend set (e.g. http://127.0.0.1:8089), every request URL goes to
	 * that scheme, host and port instead; unset, the URL stands.
	 */
	public static String route(String url) {
		String backend = System.getProperty("go.backend");
		return backend == null || backend.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", backend);
	}


	public InputStream openStream(String url) throws IOException {
		Logger.logObject(this, url);
		HttpURLConnection connection = (HttpURLConnection) new URL(route(url)).openConnection();
		configureConnection(connection);
		connection.connect();
		// The caller owns the returned stream and must close it.
		return connection.getInputStream();
	}


	public static String readStream(InputStream in, String encoding) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		for (int i = 0; (i = in.read()) != -1; ) {
			bos.write(i);
		}

		// All bytes are collected before decoding, so multi-byte characters are never split.
		return bos.toString(encoding);
	}


	public String fetchWithParams(String url, RequestParams params) throws IOException {
		return fetch(appendParams(url, params));
	}


	public static String appendParams(String url, RequestParams params) {
		// The ? is always added, even with no parameters or when url already has a query.
		return url + "?" + params;
	}


	public static class RequestParams {


		private Map params;


		public RequestParams() {
			params = new HashMap();
		}


		public RequestParams clear() {
			params.clear();
			return this;
		}


		public RequestParams put(String key, Object value) {
			// Null becomes an empty string, and a repeated key replaces the earlier value.
			params.put(key, value == null ? "" : value.toString());
			return this;
		}


		@Override
		public String toString() {
			StringBuilder stringBuilder = new StringBuilder();

			for (Object o : params.entrySet()) {
				//noinspection unchecked
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) o;
				try {
					stringBuilder.append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=").append(URLEncoder.encode(entry.getValue().toString(), "utf-8")).append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (stringBuilder.length() > 0) {
				// Drops the trailing &; for example, a=1 and b=x y give a=1&b=x+y, in HashMap
				// order.
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}
			return stringBuilder.toString();
		}
	}
}
