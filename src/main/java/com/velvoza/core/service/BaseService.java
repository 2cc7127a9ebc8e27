/*
 * Static helpers that send HTTP requests to the configured server with Spring's RestTemplate and
 * return the ResponseEntity, or null when anything fails. Every request carries a Cookie header
 * built from COOKIE_STR, followed by a JSESSIONID pair when CommunicationUtil holds a session id,
 * so both should be set before any call. Each call builds its own RestTemplate with a Jackson JSON
 * converter. The GET helpers set 6-second connect and 8-second read timeouts and add map
 * parameters as a query string. parseObjectToT turns a JSON string body into a typed object.
 */
package com.velvoza.core.service;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.CommunicationUtil;
import com.velvoza.core.utils.CustomizedStringHttpMessageConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class BaseService {
	protected static final String TAG = "BaseService";
	/**
	 * Sent as the start of every Cookie header, with the session id suffix from addSessionId
	 * appended after it.
	 */
	public static String COOKIE_STR;


	/**
	 * Sends params as multipart/form-data and asks for JSON back; the registered converters turn
	 * the body into responseType. Network and HTTP errors are caught and logged and produce a null
	 * return, so callers must check for null.
	 */
	protected static <T> ResponseEntity<T> post(String resourcePath,
			MultiValueMap<String, Object> params, Class<T> responseType) {
		HttpHeaders requestHeaders = new HttpHeaders();
		List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
		acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(acceptableMediaTypes);
		requestHeaders.add("Cookie", COOKIE_STR+addSessionId());
		requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				params, requestHeaders);
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		// The true argument keeps the default message converters, and the Jackson converter is
		// appended after them.
		RestTemplate restTemplate = new RestTemplate(true );
		restTemplate.setRequestFactory(factory);
		restTemplate.getMessageConverters().add(
				new MappingJackson2HttpMessageConverter());
		try {
			String url = Constants.BASE_SERVIER_URL + resourcePath;
			Log.d(TAG, "read from ------------" + url);
			ResponseEntity<T> responseEntity = restTemplate.exchange(url,
					HttpMethod.POST, requestEntity, responseType);
			return responseEntity;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "post: Network is unreachable? ------------null", e);
			return null;
		}
	}

	/**
	 * Builds the same multipart/form-data request as post; the only difference is the
	 * CustomizedStringHttpMessageConverter registered after Jackson.
	 */
	protected static <T> ResponseEntity<T> postJson(String resourcePath, MultiValueMap<String, Object> params,
						Class<T> responseType) {
		HttpHeaders requestHeaders = new HttpHeaders();
		List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
		acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(acceptableMediaTypes);
		requestHeaders.add("Cookie", COOKIE_STR+addSessionId());
		requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				params, requestHeaders);
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		RestTemplate restTemplate = new RestTemplate(true );
		restTemplate.setRequestFactory(factory);
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		restTemplate.getMessageConverters().add(new CustomizedStringHttpMessageConverter());
		try {
			String url = Constants.BASE_SERVIER_URL + resourcePath;
			Log.d(TAG, "read from ------------" + url);
			ResponseEntity<T> responseEntity = restTemplate.exchange(url,
					HttpMethod.POST, requestEntity, responseType);
			return responseEntity;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "post: Network is unreachable? ------------null", e);
			return null;
		}
	}

	/**
	 * Sends param as the request body, written by whichever registered converter can handle its
	 * type. The Connection: Close header keeps the socket from being reused. No request factory is
	 * set here, so the default one is used and no timeouts are configured.
	 */
	protected static <E, T> ResponseEntity<T> postEntity(String resourcePath,
			Class<E> t, Object param, Class<T> responseType) {
    	RestTemplate restTemplate = new RestTemplate(true);
		restTemplate.getMessageConverters().add(
				new MappingJackson2HttpMessageConverter());
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.set("Connection", "Close");
		requestHeaders.add("Cookie", COOKIE_STR+addSessionId());
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(param,
				requestHeaders);
		try {
			String url = Constants.BASE_SERVIER_URL + resourcePath;
			Log.d(TAG, "read from ------------" + url);
			ResponseEntity<T> responseEntity = restTemplate.postForEntity(url,
					requestEntity, responseType);
			return responseEntity;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "postEntity: Network is unreachable? ------------null",
					e);
			return null;
		}
	}

	/**
	 * Despite its name this sends a GET with no body and no query parameters; the entity carries
	 * only the headers.
	 */
	protected static <E, T> ResponseEntity<T> postUrl(String resourcePath, Class<T> responseType) {
		HttpHeaders requestHeaders = new HttpHeaders();
		List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
		acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(acceptableMediaTypes);
		requestHeaders.add("Cookie", COOKIE_STR+addSessionId());
		RestTemplate restTemplate = new RestTemplate();
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		// Values are in milliseconds: 6 seconds to connect and 8 seconds to read.
		factory.setConnectTimeout(6000);
		factory.setReadTimeout(8000);
		restTemplate.setRequestFactory(factory);
		restTemplate.getMessageConverters().add(
				new MappingJackson2HttpMessageConverter());
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				requestHeaders);
		ResponseEntity<T> re;
		try {
			// Constants.BASE_SERVIER_URL and resourcePath are joined directly, with no separator
			// inserted between them.
			String url = Constants.BASE_SERVIER_URL + resourcePath;
			re = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					responseType);
			return re;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
	/**
	 * Returns ";JSESSIONID=<id>" when a session id is present and an empty string otherwise; with
	 * COOKIE_STR "a=b" and session id "X", the header becomes "a=b;JSESSIONID=X".
	 */
	private static String addSessionId() {
		String sessionIdStr ="";
		if(CommunicationUtil.SESSION_ID!=null && !"".equals(CommunicationUtil.SESSION_ID)){
			sessionIdStr = ";JSESSIONID="+CommunicationUtil.SESSION_ID;
		}
		return sessionIdStr;
	}


	/**
	 * Appends each entry as key=value& without encoding, so {page: 2, size: 10} gives
	 * "?page=2&size=10&" in the map's iteration order. A null map leaves just "?".
	 */
	public static <T> ResponseEntity<T> get(String resourcePath, Class<T> responseType, Map<String, ?> params) {
		HttpHeaders requestHeaders = new HttpHeaders();
		List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
		acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(acceptableMediaTypes);
		requestHeaders.add("Cookie", COOKIE_STR+addSessionId());
		String str ="?";
		if(params != null){
			for (Iterator iterator = params.keySet().iterator(); iterator
					.hasNext();) {
				String param = (String) iterator.next();
				str += param +"="+params.get(param)+"&";
			}
		}
		Log.i(TAG,str);
		RestTemplate restTemplate = new RestTemplate();
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		factory.setConnectTimeout(6000);
		factory.setReadTimeout(8000);
		restTemplate.setRequestFactory(factory);
		restTemplate.getMessageConverters().add(
				new MappingJackson2HttpMessageConverter());
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				requestHeaders);
		ResponseEntity<T> re;
		try {
			String url = Constants.BASE_SERVIER_URL + resourcePath + str;
			re = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					responseType);
			return re;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}


	/**
	 * obj must be a String holding JSON. A null obj, or a parse or mapping failure, returns null
	 * after printing the stack trace; an obj of any other type throws ClassCastException, which is
	 * not caught.
	 */
	public static <T> T parseObjectToT(Object obj, Class<T> clazz) {
		if (obj != null) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				T model = mapper.readValue((String) obj, clazz);
				return model;
			} catch (JsonParseException e) {
				e.printStackTrace();

			} catch (JsonMappingException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		return null;

	}

	/**
	 * Works like get, but targets the given host directly, ignoring BASE_SERVIER_URL.
	 */
	public static <T> ResponseEntity<T> get2(String ip, String resourcePath, Class<T> responseType, Map<String, ?> params) {
		HttpHeaders requestHeaders = new HttpHeaders();
		List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
		acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(acceptableMediaTypes);
		requestHeaders.add("Cookie", COOKIE_STR+addSessionId());
		String str ="?";
		if(params != null){
			for (Iterator iterator = params.keySet().iterator(); iterator
					.hasNext();) {
				String param = (String) iterator.next();
				str += param +"="+params.get(param)+"&";
			}
		}
		Log.i(TAG,str);
		RestTemplate restTemplate = new RestTemplate();
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		factory.setConnectTimeout(6000);
		factory.setReadTimeout(8000);
		restTemplate.setRequestFactory(factory);
		restTemplate.getMessageConverters().add(
				new MappingJackson2HttpMessageConverter());
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
				requestHeaders);
		ResponseEntity<T> re;
		try {
			String url = "http://"+ip+":"+Constants.SERVER_PORT+"/canyin-frontdesk/"+ resourcePath + str;
			re = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					responseType);
			return re;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
}
