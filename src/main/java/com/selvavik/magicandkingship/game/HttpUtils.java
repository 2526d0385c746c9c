/*
 * Builds and sends one HTTP request from a list of name-value params, as a form POST or a GET
 * depending on mode. Params build up across setHttpParam calls and send does not clear them, so
 * callers must call cleanHttpParam before each new request. Each call uses an Apache HttpClient
 * with 30-second connect and read timeouts.
 */
package com.selvavik.magicandkingship.game;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the collected params to a URL: mode 0 posts them as a form, mode 1 sends them as a GET
 * query.
 */
public class HttpUtils {
	public int mode = 0;
	/**
	 * Kept in insertion order; repeated names are all sent.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void cleanHttpParam() {
		params.clear();
	}

	public void setHttpParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * The server's response, or null when the request could not be made.
	 */
	public HttpResponse send(String url) {
		try {
			HttpUriRequest request;
			if (mode == 1) {
				// For example, params a=1 and b="x y" give "a=1&b=x+y" after "?"; with no params,
				// the url is left unchanged.
				String query = URLEncodedUtils.format(params, "UTF-8");
				request = new HttpGet(query.length() == 0 ? url : url + "?" + query);
			} else {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = post;
			}
			// Each call creates a new client.
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams hp = client.getParams();
			HttpConnectionParams.setConnectionTimeout(hp, 30000);
			HttpConnectionParams.setSoTimeout(hp, 30000);
			return client.execute(request);
		} catch (Exception e) {
			Log.i("gamelog", "HttpUtils send " + url + " e = " + e);
			// Any failure, including a timeout, gives the caller null; a response with an HTTP
			// error status is still returned, not null.
			return null;
		}
	}
}
