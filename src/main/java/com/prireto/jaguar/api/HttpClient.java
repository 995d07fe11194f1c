/*
 * Implements the HTTP transport over OkHttp by building one request per call, copying the caller's
 * headers onto it and executing it synchronously. Each method first gets a client from
 * JLRApplication.getHttpClient with a boolean. delete2 fixes that boolean at false, get and head2
 * take it from the caller, and post derives it from the target URL.
 */
package com.prireto.jaguar.api;

import com.google.inject.Inject;
import com.prireto.jaguar.api.contracts.HttpTransport;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Preferences;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class HttpClient implements HttpTransport {

	@Inject
	Preferences preferences;

	/**
	 * Written by every post call and read only within it; because it is instance state,
	 * overlapping posts on one instance share it.
	 */
	boolean isVersionCheck = false;

	@Override
	public Response delete2(URI url, Headers headers) throws IOException {
		OkHttpClient httpClient = JLRApplication.getHttpClient(false);

		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(url.toURL())
				.delete();

		addHeaders(headers, builder);

		Call call = httpClient.newCall(builder.build());

		// execute blocks the calling thread. HTTP error statuses come back as a Response, and only
		// transport failures throw IOException.
		return call.execute();
	}

	@Override
	public Response get(URI url, Headers headers, boolean isVersionCompatibility) throws IOException {
		OkHttpClient httpClient = JLRApplication.getHttpClient(isVersionCompatibility);

		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(url.toURL());
		addHeaders(headers, builder);

		Call call = httpClient.newCall(builder.build());

		return call.execute();
	}

	@Override
	public Response head2(URI url, Headers headers, boolean isVersionCompatibility) throws IOException {
		OkHttpClient httpClient = JLRApplication.getHttpClient(isVersionCompatibility);

		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().head().url(url.toURL());

		addHeaders(headers, builder);

		Call call = httpClient.newCall(builder.build());

		return call.execute();
	}

	/**
	 * addHeader appends rather than replaces, so repeated header names and their order are kept.
	 */
	private void addHeaders(Headers headers, Request.Builder builder) {
		for (int i = 0; i < headers.size(); i++) {
			builder.addHeader(headers.name(i), headers.value(i));
		}
	}

	@Override
	public Response post(URI url, Headers headers, String body) throws IOException {

		// Exact string match against the compare URL returned by the preferences lookup, which is
		// given the shown address.
		if (url.toString()
				.equals(preferences.getVersionCompareUrlAddress("https://incontrol.carmaker.example/owner-portal-web/app-version-check/compare"))) {
			isVersionCheck = true;
		} else {
			isVersionCheck = false;
		}

		// The version compare endpoint gets a client created with false, every other POST with true
		OkHttpClient httpClient = JLRApplication.getHttpClient(!isVersionCheck);

		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(url.toURL());

		addHeaders(headers, builder);

		// Headers.get matches names case-insensitively. With no Content-Type header, a body such
		// as "{}" is sent as application/json; charset=utf-8.
		String contentTypeHeader = headers.get("Content-Type");
		if (contentTypeHeader == null) {
			contentTypeHeader = "application/json; charset=utf-8";
		}

		builder.post(RequestBody.create(MediaType.parse(contentTypeHeader), body));

		Call call = httpClient.newCall(builder.build());

		return call.execute();
	}
}
