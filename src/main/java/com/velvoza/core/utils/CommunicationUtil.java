/*
 * Blocking HTTP helpers built on Apache HttpClient return the response body as one string with its
 * line breaks dropped. They return an empty string when the request fails or the status is not
 * 200. Every request sends BaseService.COOKIE_STR as its Cookie header. post also captures a
 * JSESSIONID response header into the shared SESSION_ID, which get appends to its cookie, so that
 * post must run first for later gets to carry the session. getByServerIpScanner runs its request
 * on a worker thread but still blocks the caller until the request ends.
 */
package com.velvoza.core.utils;

import android.util.Log;

import com.velvoza.core.service.BaseService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

/**
 * @Filename : CommunicationUtil.java
 * @description : 通讯工具，分别对服务器请求添加SessionId，对相关文字内容进行了编码处理
 */
public class CommunicationUtil {

	/**
	 * Shared by all calls; post is the only writer, and addSessionId reads it when get builds its
	 * cookie.
	 */
	public static String SESSION_ID = "";

	/**
	 * 以post方式向服务器发送信息
	 */
	public static String post(String url, Map<Object, Object> map) {
		String responseStr = "";
		HttpResponse httpResponse = null;
		BufferedReader bufferedReader = null;
		StringBuffer stringBuffer = null;

		// HttpPost
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		// 绑定到请求 Entry
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// Keys and values become strings through toString(); a null value is still sent as a pair
		// whose value is null.
		for (Iterator<Object> it = map.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			Object value = map.get(key);
			if (value != null) {
				nameValuePairs.add(new BasicNameValuePair(key.toString(), value
						.toString()));
			} else
				nameValuePairs.add(new BasicNameValuePair(key.toString(), null));
		}

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));  
			httpPost.setHeader("Cookie", BaseService.COOKIE_STR);
			httpResponse = httpClient.execute(httpPost);
			// Any status other than 200 leaves stringBuffer null, so the method returns an empty
			// string.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// No charset is given here, so the body is decoded with the platform default
				// charset, unlike get, which uses UTF-8.
				bufferedReader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));

				// 组建监听服务器返回的信息
				stringBuffer = new StringBuffer();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
				// 获取SessionId
				for (Header header : httpResponse.getHeaders("JSESSIONID")) {
					if ("JSESSIONID".equals(header.getName())) {
						String cuSessionId = header.getValue();
						if (cuSessionId != null && !"".equals(cuSessionId)) {
							SESSION_ID = cuSessionId;
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 读取中途出错时返回已读到的内容
		if (stringBuffer != null) {
			responseStr = stringBuffer.toString();
		}
		return responseStr;
	}

	/**
	 * 以get方式向服务器发送信息
	 */
	public static String get(String uri) {
		String responseStr = "";
		HttpResponse httpResponse = null;
		BufferedReader bufferedReader = null;
		StringBuffer stringBuffer = null;

		// HttpGet
		HttpClient httpClient = new DefaultHttpClient();
		// The connect timeout is 6000 ms and the read timeout 8000 ms, so an unreachable server
		// fails within seconds and the catch below only logs it.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 8000);
		HttpGet httpGet = new HttpGet(uri);
		// With SESSION_ID abc the header is COOKIE_STR followed by ;JSESSIONID=abc; with no
		// session it is COOKIE_STR alone.
		httpGet.setHeader("Cookie", BaseService.COOKIE_STR + addSessionId());
		try {
			httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				bufferedReader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent(), "UTF-8"));
				// 组建监听服务器返回的信息
				stringBuffer = new StringBuffer();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
			}

		} catch (Exception e) {
			Log.i("CommunicationUtil.get", uri + " --unreachable");
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 读取中途出错时返回已读到的内容
		if (stringBuffer != null) {
			responseStr = stringBuffer.toString();

			// 去掉首尾引号
			if (responseStr.indexOf("\"") == 0) {
				responseStr = responseStr.substring(1,
						responseStr.length() - 1);
			}
		}
		return responseStr;
	}

	/**
	 * 扫描识别服务器请求同步方法
	 */
	public static String getByServerIpScanner(final String uri) {
		// Carries the worker thread's result back; each call has its own, empty until the
		// request succeeds.
		final String[] scanResult = { "" };
		// The request runs on a separate thread, yet join() below makes the caller wait for it, so
		// the call stays synchronous.
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet get = new HttpGet(uri);
				get.setHeader("Cookie", BaseService.COOKIE_STR);
				HttpResponse httpResponse = null;
				try {
					httpResponse = httpClient.execute(get);
				} catch (Exception e) {
					scanResult[0] = "";
				}

				if (httpResponse != null) {
					BufferedReader bufferedReader = null;
					StringBuffer stringBuffer = null;
					try {
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							bufferedReader = new BufferedReader(
									new InputStreamReader(httpResponse
											.getEntity().getContent(),
											"UTF-8"));
							// 组建监听服务器返回的信息
							stringBuffer = new StringBuffer();
							String line = "";
							while ((line = bufferedReader.readLine()) != null) {
								stringBuffer.append(line);
							}
							bufferedReader.close();
						}
					} catch (Exception e) {
						scanResult[0] = "";
					}

					if (stringBuffer != null) {
						scanResult[0] = stringBuffer.toString();
					}
				}
			}

		};
		thread.start();
		try {
			// join() makes the thread's write to scanResult visible before it is returned; on
			// interrupt, whatever scanResult holds at that moment is returned.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return scanResult[0];
	}

	/**
	 * 添加SessionId
	 */
	private static String addSessionId() {
		String results = "";
		// Yields the fragment that get appends to its cookie, or nothing when no session id has
		// been captured.
		if (SESSION_ID != null && !"".equals(SESSION_ID)) {
			results = ";JSESSIONID=" + SESSION_ID;
		}
		return results;
	}
}
