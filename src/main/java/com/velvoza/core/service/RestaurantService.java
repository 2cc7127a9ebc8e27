/*
 * Fetches restaurant data from the server as JSON text through CommunicationUtil and turns it into
 * a cookie string, a Restaurant and a list of RestNews. Each method parses with org.json. On a
 * JSONException it prints the error and returns what was built so far rather than throwing.
 */
package com.velvoza.core.service;

import android.util.Log;

import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.CommunicationUtil;
import com.velvoza.core.vo.RestNews;
import com.velvoza.core.vo.Restaurant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantService {


	/**
	 * Builds "username=...;password=..." from the server's two fields. If the response is not a
	 * JSON object with both keys, the unparsed response text is returned instead.
	 */
	public static String getCookie(){
		String url = Constants.BASE_SERVIER_URL+"mobile/index/getCookie";
		String res = CommunicationUtil.get(url);
		try {
			JSONObject jsonObject = new JSONObject(res);
			res = "username="+jsonObject.getString("username")+";password="+jsonObject.getString("password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("URL",Constants.BASE_SERVIER_URL);

		return res;
	}






	/**
	 * 获取餐厅信息
	 *
	 * @return restaurant类对象
	 */
	public static Restaurant getRestInfo() {
		// Each field starts as an empty string and the picture list as null. A missing restName
		// therefore leaves every field at its default, and a failure on a later required key keeps
		// the values read before it.
		String restName = "";
		List<String> restPicUrls = null;
		String notes = "";
		String consPerPerson = "";
		String diningEnvSb = "";
		String specialEnvSb = "";
		Restaurant restaurant = new Restaurant();
		String url = Constants.BASE_SERVIER_URL + "mobile/table/getRstInfo";
		String res = CommunicationUtil.get(url);
		try {
			JSONObject jsonObject = new JSONObject(res);
			restName = jsonObject.getString("restName");

			restPicUrls = new ArrayList<String>();
			// restPicUrls arrives as a string that holds a JSON array, so it is parsed again
			// element by element. diningEnvStr and specialEnvSb are likewise read only when
			// present.
			if(jsonObject.has("restPicUrls") && jsonObject.getString("restPicUrls") != null) {
				JSONArray jsonArray = new JSONArray(
						jsonObject.getString("restPicUrls"));
				for (int i = 0; i < jsonArray.length(); i++) {
					restPicUrls.add(jsonArray.getString(i));
				}
			}
			notes = jsonObject.getString("restNotes");
			consPerPerson = jsonObject.getString("consPerPerson");
			if(jsonObject.has("diningEnvStr") && jsonObject.getString("diningEnvStr") != null) {
				diningEnvSb = jsonObject.getString("diningEnvStr");
			}
			if(jsonObject.has("specialEnvSb") && jsonObject.getString("specialEnvSb") != null) {
				specialEnvSb = jsonObject.getString("specialEnvSb");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		restaurant.setRestName(restName);
		restaurant.setRestPicUrls(restPicUrls);
		restaurant.setNotes(notes);
		restaurant.setConsPerPerson(consPerPerson);
		restaurant.setDiningEnvSb(diningEnvSb);
		restaurant.setSpecialEnvSb(specialEnvSb);
		return restaurant;
	}

	/**
	 * 获取最新消息
	 * 
	 * @return RestNews集合
	 */
	public static List<RestNews> getRestNews() {
		String title;
		String content;
		String creatTimeStr;
		String creatMan;
		RestNews restNews;
		List<RestNews> news = new ArrayList<RestNews>();
		String url = Constants.BASE_SERVIER_URL + "mobile/table/getRestNews";
		String res = CommunicationUtil.get(url);
		// News items are added in server order. A missing key in one item stops the loop, and the
		// items already added are returned.
		try {
			JSONArray jsonArray = new JSONArray(res);
			for (int i = 0; i < jsonArray.length(); i++) {
				restNews = new RestNews();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				title = jsonObject.getString("title");
				restNews.setTitle(title);
				content = jsonObject.getString("content");
				restNews.setContent(content);
				creatTimeStr = jsonObject.getString("creatTimeStr");
				restNews.setCreatTimeStr(creatTimeStr);
				creatMan = jsonObject.getString("creatMan");
				restNews.setCreatMan(creatMan);
				news.add(restNews);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return news;
	}
}
