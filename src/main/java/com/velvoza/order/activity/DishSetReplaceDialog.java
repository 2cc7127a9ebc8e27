/*
 * Lets the user swap dishes inside a set meal. The set's current dishes fill the left list,
 * tapping one fetches its replacement options into the grid, and tapping an option swaps the two
 * entries' fields in place. The intent's "from" extra picks one of two modes: replaceDishSet, with
 * a list of Dish objects, or replaceDishSet2, with a list of DishCp objects plus a parallel Dish
 * list. onCreate, describeView and the confirm handlers all branch on it. On confirm the chosen
 * dishes are turned into JSON by beanToJson, stored on the set dish and sent through
 * BillService.editDishesSetReplace.
 */
package com.velvoza.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.service.BillService;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishCp;
import com.velvoza.order.R;
import com.velvoza.order.adapter.DishSetDishesAdapter;
import com.velvoza.order.adapter.DishCpAdapter;
import com.velvoza.order.common.BaseActivity;
import com.velvoza.order.widget.MenuListView;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class DishSetReplaceDialog extends BaseActivity{
	private MenuListView mDsDishesLv;
	private GridView mDsReplaceLv;
	private LinearLayout mButtonLy;
	private ArrayList<Dish> datas;	
	/**
	 * Mode two only: the set's current choices, indexed in step with data so that the same
	 * position names the same slot in both lists.
	 */
	private ArrayList<DishCp> datas2;	
	/**
	 * Mode two only: Dish entries for the same slots as datas2. Their fields are written into a
	 * freshly fetched replacement list so the grid shows them.
	 */
	private ArrayList<Dish> data;	
	/**
	 * Replacement options for the slot tapped last. It is reassigned on every fetch, and the grid
	 * listeners read this field at click time, so they always work on the list behind the current
	 * grid adapter.
	 */
	private ArrayList<Dish> dsReplaceDatas;
	private Dish dishSet;
	private DishSetDishesAdapter adapter;
	private DishCpAdapter adapter2;
	private DishSetDishesAdapter adapterReplace;
	private TextView replace_cancel;
	private TextView replace_confirm;
	private String dishsetId,from;
	private Map<String,Object> param = new WeakHashMap<String,Object>();
	private ArrayList<DishCp> dataCps = new ArrayList<DishCp>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉对话框的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dishsetreplace);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        dishSet = (Dish) intent.getSerializableExtra("dish");
        dishsetId = dishSet.getDishSetId();
        // Both "from" and the "dish" extra must be present, since equals and getDishSetId are
        // called on them directly. A from value matching neither mode leaves both lists null.
        if(from.equals("replaceDishSet")){
        	datas = (ArrayList<Dish>) intent.getSerializableExtra("datas");
        }else if(from.equals("replaceDishSet2")){
        	datas2 = (ArrayList<DishCp>) intent.getSerializableExtra("datas");
        	data = (ArrayList<Dish>) intent.getSerializableExtra("data");
        }
		initCurrentView();
	}
	
	@Override
	protected void initCurrentView(){
		super.initCurrentView();
		mDsDishesLv = (MenuListView) findViewById(R.id.replace_left_list_view);
		mDsReplaceLv = (GridView) findViewById(R.id.replace_dish_list_view);
		mButtonLy = (LinearLayout)findViewById(R.id.replace_buttonLy);
		replace_confirm=(TextView)findViewById(R.id.replace_confirm);
		replace_cancel=(TextView)findViewById(R.id.replace_cancel);
	}
	
	@Override
	protected void describeView(){	
		// A from value matching neither mode gets no adapter and no confirm listener; only cancel
		// is wired.
		if(from.equals("replaceDishSet")){
			adapter = new DishSetDishesAdapter(datas, this);
			mDsDishesLv.setAdapter(adapter);
			replaceDatas();
		}else if(from.equals("replaceDishSet2")){
			adapter2 = new DishCpAdapter(datas2, this);
			mDsDishesLv.setAdapter(adapter2);
			replaceDatas2();
		}
		replace_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DishSetReplaceDialog.this.finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Writes the object through a Jackson generator into a StringWriter and returns the text. On
	 * any Jackson or IO failure the stack trace is printed and null is returned, which callers
	 * store and send as is.
	 */
	public static String beanToJson(Object bean) {
		String result = null;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			StringWriter sw = new StringWriter();
			JsonGenerator gen = new JsonFactory().createJsonGenerator(sw);
			objectMapper.writeValue(gen, bean);
			gen.close();
			result = sw.toString();
			sw.close();
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
    }	
	/**
	 * Mode one wiring. A tap on the left list fetches replacements for that slot's ds dishes id
	 * and installs a new grid listener bound to that position, so grid taps always act on the slot
	 * tapped last.
	 */
	public void replaceDatas(){
		mDsDishesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				dsReplaceDatas = BillService.getReplaceDishes(dishsetId,datas.get(position).getDsDishesId());
				adapterReplace = new DishSetDishesAdapter(dsReplaceDatas, DishSetReplaceDialog.this);
				mDsReplaceLv.setAdapter(adapterReplace);
				mDsReplaceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,final int pos, long id) {
						// Swaps by exchanging fields: the slot's current values are saved, the
						// option's values are copied into the slot, then the saved values are
						// copied into the option. Example: slot 2 holds dish A with unit num 1.0
						// and option 0 holds dish B with 2. After the tap, slot 2 shows B with 2.0
						// and option 0 shows A with 1, so tapping option 0 again swaps back.
						String id2 = datas.get(position).getDishesId();
						String name = datas.get(position).getDishesName();
						String unit = datas.get(position).getUnitName();
						float num = datas.get(position).getUnitNum();
						String code = datas.get(position).getDishesCode();
						
						datas.get(position).setDishesId(dsReplaceDatas.get(pos).getDishesId());
						datas.get(position).setDishesName(dsReplaceDatas.get(pos).getDishesName());
						datas.get(position).setUnitName(dsReplaceDatas.get(pos).getDishesUnitName());
						// The option's unit num goes through its string form into a float. The
						// reverse direction below widens the float to a double for
						// BigDecimal.valueOf.
						String numStr = String.valueOf(dsReplaceDatas.get(pos).getDsUnitNum());
						datas.get(position).setUnitNum(Float.valueOf(numStr));
						datas.get(position).setDishesCode(dsReplaceDatas.get(pos).getDishesCode());
						
						dsReplaceDatas.get(pos).setDishesId(id2);
						dsReplaceDatas.get(pos).setDishesName(name);
						dsReplaceDatas.get(pos).setDishesUnitName(unit);
						dsReplaceDatas.get(pos).setDsUnitNum(BigDecimal.valueOf(Double.valueOf(num)));
						dsReplaceDatas.get(pos).setDishesCode(code);
						
						// Both adapters are notified because both lists were changed in place.
						adapterReplace.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
								
					}
				});
			}
		});
		replace_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the id and name of each slot are copied into the DishCp entries that get
				// serialized; the entries of an earlier confirm are dropped first.
				dataCps.clear();
				for(Dish da :datas){
					DishCp dataCp=new DishCp();
					dataCp.setDishesId(da.getDishesId());
					dataCp.setDishesName(da.getDishesName());
					dataCps.add(dataCp);
				}
				String dishSetDishes =beanToJson(dataCps);
				dishSet.setDishSetDishes(dishSetDishes);
				BillService.editDishesSetReplace(dishSet.getDishesId(), dishSetDishes);
			}
		});
	}
	
	/**
	 * Mode two wiring. Before any tap the grid is filled for slot 0, so datas2 and data must be
	 * non-empty. Among the fetched options, the one whose dish id equals the slot's current choice
	 * in datas2 is overwritten with the fields of data at that slot. The grid then offers that
	 * dish in place of the one already chosen. Only the first match is changed.
	 */
	public void replaceDatas2(){
		dsReplaceDatas = BillService.getReplaceDishes(dishsetId,data.get(0).getDsDishesId());
		for (int i = 0; i < dsReplaceDatas.size(); i++) {
			if(datas2.get(0).getDishesId().equals(dsReplaceDatas.get(i).getDishesId())){
				dsReplaceDatas.get(i).setDishesId(data.get(0).getDishesId());
				dsReplaceDatas.get(i).setDishesName(data.get(0).getDishesName());
				dsReplaceDatas.get(i).setDishesUnitName(data.get(0).getDishesUnitName());
				dsReplaceDatas.get(i).setDsUnitNum(data.get(0).getDsUnitNum());
				dsReplaceDatas.get(i).setDishesCode(data.get(0).getDishesCode());
				break;
			}
		}
	
		adapterReplace = new DishSetDishesAdapter(dsReplaceDatas, DishSetReplaceDialog.this);
		mDsReplaceLv.setAdapter(adapterReplace);
		// Until a left-list tap replaces this listener, grid taps swap with slot 0 and do not move
		// the grid's focus marker. The unit num is kept as a string on DishCp, so Double.valueOf
		// needs it to hold a number.
		mDsReplaceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int pos, long id) {
				String id2 = datas2.get(0).getDishesId();
				String name = datas2.get(0).getDishesName();
				String unit = datas2.get(0).getUnitName();
				String num = datas2.get(0).getUnitNum();
				String code = datas2.get(0).getDishesCode();
				
				datas2.get(0).setDishesId(dsReplaceDatas.get(pos).getDishesId());
				datas2.get(0).setDishesName(dsReplaceDatas.get(pos).getDishesName());
				datas2.get(0).setUnitName(dsReplaceDatas.get(pos).getDishesUnitName());
				String numStr = String.valueOf(dsReplaceDatas.get(pos).getDsUnitNum());
				datas2.get(0).setUnitNum(numStr);
				datas2.get(0).setDishesCode(dsReplaceDatas.get(pos).getDishesCode());
				
				dsReplaceDatas.get(pos).setDishesId(id2);
				dsReplaceDatas.get(pos).setDishesName(name);
				dsReplaceDatas.get(pos).setDishesUnitName(unit);
				dsReplaceDatas.get(pos).setDsUnitNum(BigDecimal.valueOf(Double.valueOf(num)));
				dsReplaceDatas.get(pos).setDishesCode(code);
				
				adapterReplace.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}
		});
		
		mDsDishesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private boolean mDsDishesLvclick;
			// A tap on a slot repeats the slot-0 preparation for that position, marks it current
			// in the list adapter and installs a grid listener bound to it.
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				mDsDishesLvclick=true;
				adapter2.setCurrentPosition(position);
				dsReplaceDatas = BillService.getReplaceDishes(dishsetId,data.get(position).getDsDishesId());
				for (int i = 0; i < dsReplaceDatas.size(); i++) {
					if(datas2.get(position).getDishesId().equals(dsReplaceDatas.get(i).getDishesId())){
						dsReplaceDatas.get(i).setDishesId(data.get(position).getDishesId());
						dsReplaceDatas.get(i).setDishesName(data.get(position).getDishesName());
						dsReplaceDatas.get(i).setDishesUnitName(data.get(position).getDishesUnitName());
						dsReplaceDatas.get(i).setDsUnitNum(data.get(position).getDsUnitNum());
						dsReplaceDatas.get(i).setDishesCode(data.get(position).getDishesCode());
						break;
					}
				}
				
				adapterReplace = new DishSetDishesAdapter(dsReplaceDatas, DishSetReplaceDialog.this);
				mDsReplaceLv.setAdapter(adapterReplace);
				mDsReplaceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,final int pos, long id) {
						// Same field exchange as the slot-0 listener but for the tapped slot, and
						// it also moves the grid's focus marker to the chosen option.
						adapterReplace.setFocusPosition(pos);
						String id2 = datas2.get(position).getDishesId();
						String name = datas2.get(position).getDishesName();
						String unit = datas2.get(position).getUnitName();
						String num = datas2.get(position).getUnitNum();
						String code = datas2.get(position).getDishesCode();
						
						datas2.get(position).setDishesId(dsReplaceDatas.get(pos).getDishesId());
						datas2.get(position).setDishesName(dsReplaceDatas.get(pos).getDishesName());
						datas2.get(position).setUnitName(dsReplaceDatas.get(pos).getDishesUnitName());
						String numStr = String.valueOf(dsReplaceDatas.get(pos).getDsUnitNum());
						datas2.get(position).setUnitNum(numStr);
						datas2.get(position).setDishesCode(dsReplaceDatas.get(pos).getDishesCode());
						
						dsReplaceDatas.get(pos).setDishesId(id2);
						dsReplaceDatas.get(pos).setDishesName(name);
						dsReplaceDatas.get(pos).setDishesUnitName(unit);
						dsReplaceDatas.get(pos).setDsUnitNum(BigDecimal.valueOf(Double.valueOf(num)));
						dsReplaceDatas.get(pos).setDishesCode(code);
						
						adapterReplace.notifyDataSetChanged();
						adapter2.notifyDataSetChanged();
								
					}
				});
			}
		});
		
		replace_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// Unlike mode one, the DishCp entries of datas2 are added as they are, with
					// every field they carry. The dialog closes after the save call returns.
					for(DishCp da :datas2){
						dataCps.add(da);
					}
				String dishSetDishes =beanToJson(dataCps);
				dishSet.setDishSetDishes(dishSetDishes);
				BillService.editDishesSetReplace(dishSet.getDishesId(), dishSetDishes);
				Toast.makeText(DishSetReplaceDialog.this, "替换成功！", Toast.LENGTH_SHORT).show();
				DishSetReplaceDialog.this.finish();
			}
		});
		
		
	}
	
	@Override
	protected void loadData() {

	}
	
	@Override
	protected void reLoadData() {
	}

	@Override
	protected void reDescribeView() {
	}

}
