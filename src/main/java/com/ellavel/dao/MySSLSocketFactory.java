/*
 * Sends one HTTP request with the Apache HttpClient and returns the response body as a string. It
 * uses GET when no form parameters are given and a URL-encoded UTF-8 POST otherwise. Each call
 * builds a new client with 15-second connect and read timeouts.
 */
package com.ellavel.dao;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 访问服务器
 */
public class MySSLSocketFactory {

	public static HttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		return new DefaultHttpClient(params);
	}

	/** 有参数时用POST表单发送，没有时GET；返回应答正文 */
	public static String getinfo(String url, List<NameValuePair> params) throws Exception {
		HttpUriRequest request;
		// An empty list counts as no parameters, so passing a new ArrayList yields a GET.
		if (params == null || params.isEmpty()) {
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		}
		HttpResponse response = getNewHttpClient().execute(request);
		// Any status other than 200 becomes an IOException whose message carries the code, e.g.
		// "HTTP 404", and the body is not read.
		if (response.getStatusLine().getStatusCode() != 200)
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
		// UTF-8 is only the fallback; a charset named in the response's Content-Type takes
		// precedence.
		return EntityUtils.toString(response.getEntity(), "utf-8");
	}
}
