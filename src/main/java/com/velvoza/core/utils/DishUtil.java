/*
 * Turns dish records from the menu database into lists, name arrays and JSON text for the rest of
 * the app. The only state is one shared instance holding a MenuDishDao, and every query goes
 * through that DAO. getTheDish picks a query by a short flag, or else treats the flag as a
 * category id and expands it into its sub-categories. The JSON methods each build an org.json
 * array of objects, one per list element, with fixed keys and return it as a string. beanToJson
 * instead serialises any bean through Jackson.
 */
package com.velvoza.core.utils;

import android.content.Context;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.repository.MenuDishDao;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishesPic;
import com.velvoza.core.vo.DishesSetDishes;
import com.velvoza.core.vo.DishesSetDishesReplace;
import com.velvoza.core.vo.SpecialDishe;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *菜品工具类
 *
 */
public class DishUtil {
	
	// 单例对象
	private static DishUtil instance;
	
	/**
	 * DAO taken once in the constructor; every query method in this class reads through it.
	 */
	private MenuDishDao dish_dao;
	
	public DishUtil (Context context){
		dish_dao = MenuDishDao.getInstance(context);
	}
	
	/**
	 * 获取DishUtil对象实例
	 * @param context
	 * @return
	 */
	public static synchronized DishUtil getInstance(Context context){
		// 如果单例对象instance为空，则初始化一个DishUtil对象
		if (instance == null){
			// The first caller's context builds the instance; contexts passed on later calls are
			// ignored.
			instance = new DishUtil(context);
		}
		return instance;
	}
	
	/**
	 * 将Dish对象的菜名转换成数组
	 * @param dishs
	 * @return
	 */
	public String[] switch2Arrays(List<Dish> dishs){
		// The array has the list's size and keeps its order, so index i names the dish at position
		// i of the input.
		String[] dname = new String[dishs.size()];
		for(int i = 0; i < dishs.size(); i++){
			dname[i] = dishs.get(i).getDishesName();
		}
		return dname;
	}
	
	/**
	 * 初始化菜品
	 * @return List<Dish>
	 */
	public List<Dish> initDish(String categoryId){
		List<Dish> dishs = null;
		// Passes no filter map, the same query getTheDish uses for the flag "all".
		dishs = dish_dao.getDishesByParams(null);
		return dishs;
	}
	
	/**
	 * 按标识获取菜品（全部、招牌菜、推荐菜、特价菜、会员价菜或分类ID）
	 * @param flag
	 * @return
	 */
	public List<Dish> getTheDish(String flag){
		List<Dish> result = new ArrayList<Dish>();
		// flag must not be null, since equals is called on it and a null flag throws
		// NullPointerException.
		if(flag.equals("all")){
			result = dish_dao.getDishesByParams(null);
		}else if(flag.equals("zpc")){
			// Each short flag maps to a dish column name handed to get4Dishes: isSpecialty,
			// isRecommend, specialPrice or memberPrice.
			result = dish_dao.get4Dishes("isSpecialty");
		}else if(flag.equals("tjc")){
			result = dish_dao.get4Dishes("isRecommend");
		
		}else if(flag.equals("tjcy")){
			result = dish_dao.get4Dishes("specialPrice");
		}else if(flag.equals("hytj")){
			result = dish_dao.get4Dishes("memberPrice");
		}
		else{
			// Any flag not matched above is taken as a category id.
			Map<String, String> params = new WeakHashMap<String, String>();
			
			//有子分类时查询各子分类下的菜品，否则直接按该分类查询
			List<String> reslultid = new ArrayList<String>();			
			// For a flag "c1" with sub-categories [s1, s2], the loop runs two queries and appends
			// the s1 dishes and then the s2 dishes; the single "categoryId" key is overwritten on
			// each pass.
			reslultid = dish_dao.getsubCategoryId( flag );
			if(reslultid.size() != 0){
				for(String id : reslultid){
					params.put("categoryId", id);//根据type获取
					result.addAll( dish_dao.getDishesByParams(params) );	//加入到结果集中
				}
			}else{
					// With no sub-categories the flag itself is the category id, and the result
					// list is replaced rather than appended to.
					params.put("categoryId", flag);//根据type获取
					result = dish_dao.getDishesByParams(params);
				
			}
		}
		
		
		return result;
	}
	
	/**
	 * 获取套餐菜品列表，转换为JSON字符串
	 * @return JSON字符串
	 */
	public String dsDishes2JsonStr(List<DishesSetDishes> menuItems){
	    JSONArray menuJsonArray = new JSONArray();

	    // Returns "[]" when the list is null or empty, or when any element is null; one null
	    // element skips the whole list.
	    if (menuItems != null && menuItems.size() > 0 && !menuItems.contains(null)) {
		    for (DishesSetDishes menuItem : menuItems) {
		        JSONObject menuObject = new JSONObject();

		        try {
		        	menuObject.put("dsDishesId", menuItem.getDsDishesId());
					menuObject.put("mr_dishesId", menuItem.getMr_dishesId());
					menuObject.put("mr_dishesName", menuItem.getMr_dishesName());
					menuObject.put("mr_dishesCode", menuItem.getMr_dishesCode());
					menuObject.put("mr_unitNum", menuItem.getMr_unitNum());
					menuObject.put("mr_unitName", menuItem.getMr_unitName());
					menuObject.put("dishesId", menuItem.getDishesId());
					menuObject.put("dishesName", menuItem.getDishesName());
					menuObject.put("dishesCode", menuItem.getDishesCode());
					menuObject.put("unitNum", menuItem.getUnitNum());
					menuObject.put("unitName", menuItem.getUnitName());
					
					// Each set item carries its own replacement dishes, written as a nested array
					// of five fields per replacement.
					List<DishesSetDishesReplace> replaces = menuItem.getDishesSetDishesReplaces();
					JSONArray replaces_array = new JSONArray();
					for(DishesSetDishesReplace replace: replaces){
						JSONObject replace_json_object = new JSONObject();
						replace_json_object.put("dishesId", replace.getDishesId());
						replace_json_object.put("dishesName", replace.getDishesName());
						replace_json_object.put("dishesCode", replace.getDishesCode());
						replace_json_object.put("dsUnitNum", replace.getDsUnitNum());
						replace_json_object.put("dishesUnitName", replace.getDishesUnitName());
						replaces_array.put(replace_json_object);
					}
					// The nested array is stored as its string form, so a reader gets JSON text
					// under this key and must parse it again.
					menuObject.put("dishesSetDishesReplaces", replaces_array.toString());
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        menuJsonArray.put(menuObject);
		    }
	    }
	    
		return menuJsonArray.toString();
	}
	
	/**
	 * 获取图片列表并转化为JSON字符串
	 * @return JSON字符串
	 */
	public String pics2JsonStr(List<DishesPic> dishpiclist){
	    JSONArray menuJsonArray = new JSONArray();
	    // Yields "[]" for a null or empty list, or for one holding any null element; otherwise one
	    // {"picUrl": ...} object per picture, in list order.
	    if (dishpiclist != null && dishpiclist.size() > 0) {
	    	if(!dishpiclist.contains(null) ){
	    		for (int i = 0; i< dishpiclist.size(); i++) {
	        		DishesPic dishespic = dishpiclist.get(i);
	            JSONObject menuObject = new JSONObject();
	
	            try {
	            	menuObject.put("picUrl", dishespic.getPicUrl());
	            	menuJsonArray.put(menuObject);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	            }
	    	}
	
	    }
		return menuJsonArray.toString();
	}
	
	/**
	 * 获取特价列表并转化为JSON字符串
	 * @return JSON字符串
	 */
	public String spDishes2Str(List<SpecialDishe> spdishelist){
	    JSONArray menuJsonArray = new JSONArray();
	      // Unlike the picture methods, this one does not check for null elements before reading
	      // each entry.
	      if (spdishelist != null && spdishelist.size() > 0) {
		    	for (int i = 0; i< spdishelist.size(); i++) {
		    		SpecialDishe spdishe = spdishelist.get(i);
		            JSONObject menuObject = new JSONObject();
		
		            try {
		            	// Four fields per special-price entry; an entry that throws JSONException
		            	// is left out, so the output can be shorter than the input.
		            	menuObject.put("spDateStr", spdishe.getSpDateStr());
		            	menuObject.put("spTime", spdishe.getSpTime());
		            	menuObject.put("specialPrice", spdishe.getSpecialPrice());
		            	menuObject.put("spiName", spdishe.getSpiName());
		            	menuJsonArray.put(menuObject);
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
	            }
	

	    }
    return menuJsonArray.toString();
	}
	
	/**
	 * 获取缩略图列表并转化为JSON字符串
	 * @return JSON字符串
	 */
	public String lowPics2JsonStr(List<DishesPic> dishpiclist){
	    JSONArray menuJsonArray = new JSONArray();
	    // Same checks and order as pics2JsonStr, but writes the low-resolution URL under
	    // "piclowUrl".
	    if (dishpiclist != null && dishpiclist.size() > 0) {
	    	if(!dishpiclist.contains(null) ){
	    		for (int i = 0; i< dishpiclist.size(); i++) {
	        		DishesPic dishespic = dishpiclist.get(i);
	            JSONObject menuObject = new JSONObject();
	
	            try {
	            	menuObject.put("piclowUrl", dishespic.getPiclowUrl());
	            	menuJsonArray.put(menuObject);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	            }
	    	}
	
	    }
		return menuJsonArray.toString();
	}
	  /**
	   * Serialises any bean through a Jackson ObjectMapper into a StringWriter, and returns null
	   * when generation, mapping or I/O fails.
	   */
	  public static  String beanToJson(Object bean) {
		      String json=null;
	          ObjectMapper mapper = new ObjectMapper();
	          try {
	              StringWriter sw = new StringWriter();
	              JsonGenerator gen = new JsonFactory().createJsonGenerator(sw);
	              mapper.writeValue(gen, bean);
	              // The generator is closed before the writer is read, so buffered output is
	              // flushed into sw first.
	              gen.close();
	              json=sw.toString();
	              sw.close();
	          }catch (JsonGenerationException e) { 
	              e.printStackTrace(); 
	          }catch (JsonMappingException e) { 
	              e.printStackTrace(); 
	          }catch (IOException e) { 
	              e.printStackTrace(); 
	          }
			return json; 
	    }
	
	/** 
	 * 套餐里面的菜品Dish对象
	 * @param dishesList 
	 * @return 
	 */ 
	public String dsDishes2Json(List<DishesSetDishes> dishesList){
	    // Writes the same eleven fields as dsDishes2JsonStr without the replacement list, and does
	    // not skip lists that hold null elements.
	    JSONArray menuJsonArray = new JSONArray();
	    if (dishesList != null && dishesList.size() > 0) {
		    for (DishesSetDishes dishesSetDishes : dishesList) {
		        JSONObject menuObject = new JSONObject();

		        try {
					menuObject.put("dsDishesId", dishesSetDishes.getDsDishesId());
					menuObject.put("mr_dishesId", dishesSetDishes.getMr_dishesId());
					menuObject.put("mr_dishesName", dishesSetDishes.getMr_dishesName());
					menuObject.put("mr_dishesCode", dishesSetDishes.getMr_dishesCode());
					menuObject.put("mr_unitNum", dishesSetDishes.getMr_unitNum());
					menuObject.put("mr_unitName", dishesSetDishes.getMr_unitName());
					menuObject.put("dishesId", dishesSetDishes.getDishesId());
					menuObject.put("dishesName", dishesSetDishes.getDishesName());
					menuObject.put("dishesCode", dishesSetDishes.getDishesCode());
					menuObject.put("unitNum", dishesSetDishes.getUnitNum());
					menuObject.put("unitName", dishesSetDishes.getUnitName());
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        menuJsonArray.put(menuObject);
		        
		    }
	    }
	    
		return menuJsonArray.toString();
	}
}
