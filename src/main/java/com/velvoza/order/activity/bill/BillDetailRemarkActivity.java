/*
 * Edits the remark of either a whole bill or a single dish: avoided foods, tastes, spice level and
 * a free note. The intent's type ("bill" or "dish") decides which record loadData fetches, and
 * that record's id strings, name strings and spice level seed the fields that describeView shows.
 * The two multi-choice pickers rebuild their checked state from the stored id string each time
 * they open and rewrite the id and name strings on confirm; the spice picker keeps an index into
 * ladu_showArr. Commit sends all of it to BillService.savePrbz, closes the screen and passes
 * focusItem back through BillDetailActivity.fixposition.
 */
package com.velvoza.order.activity.bill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.service.BillService;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishesAvoidfood;
import com.velvoza.core.vo.DishesTaste;
import com.velvoza.order.R;
import com.velvoza.order.common.BaseActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillDetailRemarkActivity extends BaseActivity {

	private RelativeLayout mainRL;
	private ImageView backImg;
	private TextView title_textView;
	private Button commit_button;
	private LinearLayout jikou_checkBox_RL;
	private RelativeLayout jikou_RL;
	private TextView jikou_TextView;
	private RelativeLayout kouwei_RL;
	private TextView kouwei_TextView;
	private RelativeLayout ladu_RL;
	private TextView ladu_TextView;
	private EditText beizhu_editText;

	private ImageView jikou_arrow_down_img;
	private ImageView kouwei_arrow_down_img;
	private ImageView ladu_down_img;

	Bill bill;
	Dish dish;
	private String type;
	private String id;
	/**
	 * List position from the intent (default 0), handed back on commit so the previous screen can
	 * restore it.
	 */
	private int focusItem;
	/**
	 * Passed unchanged to getDishById and savePrbz.
	 */
	private String isSet;
	
	private List<DishesAvoidfood> dishesAvoidfoods;
	private String[] ladu_showArr ;
	/**
	 * Index into ladu_showArr, 0 to 5; 0 selects the first entry.
	 */
	private int ladu_value = 0;
	private List<DishesTaste> dishesTastes;
	
	/**
	 * Id and name lists are stored as comma-terminated strings, e.g. two picks give "a,c," after a
	 * confirm.
	 */
	private String dishesAvoidfoodIdArr;
	private String dishesAvoidfoodNameArr;
	private String dishesTastesIdArr;
	private String dishesTastesNameArr;
	/**
	 * Parallel by index to dishesAvoidfoods and dishesTastes; sized in describeView, so the
	 * catalogs must be loaded first.
	 */
	private boolean[] dishesAvoidfoodSelected;
	private boolean[] dishesTasteSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail_prbz);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		id = intent.getStringExtra("id");
		isSet = intent.getStringExtra("isSet");
		focusItem = intent.getIntExtra("focusItem", 0);
		initCurrentView();
	}

	protected void initCurrentView() {
		super.initCurrentView();
		mainRL = (RelativeLayout) findViewById(R.id.bill_prbz_mainRL);
		backImg = (ImageView) findViewById(R.id.go_back);
		backImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_textView = (TextView) findViewById(R.id.bill_prbz_title_text);
		
		commit_button	 = (Button) findViewById(R.id.bill_prbz_commit_text);
		
		jikou_RL = (RelativeLayout) findViewById(R.id.bill_prbz_jikou_RL);
		jikou_TextView = (TextView) findViewById(R.id.bill_prbz_jikou_TextView);
		// Start as empty strings so a record with a null name list, or a type other than bill or
		// dish, still leaves them non-null.
		dishesAvoidfoodIdArr = "";
		dishesAvoidfoodNameArr = "";
		
		kouwei_RL = (RelativeLayout) findViewById(R.id.bill_prbz_kouwei_RL);
		kouwei_TextView = (TextView) findViewById(R.id.bill_prbz_kouwei_TextView);
		dishesTastesIdArr = "";
		dishesTastesNameArr = "";

		
		ladu_RL = (RelativeLayout) findViewById(R.id.bill_prbz_ladu_RL);
		ladu_TextView = (TextView) findViewById(R.id.bill_prbz_ladu_TextView);
		// Order matters: the stored spice level is a position in this array.
		ladu_showArr = new String[]{"默认","不辣","微辣","中辣","辣","特辣"};
		ladu_value = 0;
		
		beizhu_editText = (EditText) findViewById(R.id.bill_prbz_beizhu_EditText);
		
	}

	protected void reDescribeView() {
		
	}

	protected void reLoadData() {
		
	}

	protected void loadData() {
		// Both catalogs are loaded for either type; describeView sizes the selection arrays from
		// them.
		dishesTastes = BillService.getAllDishesTaste();
		dishesAvoidfoods = BillService.getAllDishesAvoidfoods();
		if(type.equals("bill")) {
			Map<String,Object> params =new WeakHashMap<String,Object>();
			params.put("id", id);
			bill = BillService.getBillDetail(params, false);
			dishesAvoidfoodIdArr = bill.getAvoidfoodIdArray();
			if(bill.getAvoidfoodNameArray() != null) {
				dishesAvoidfoodNameArr = bill.getAvoidfoodNameArray();
			}
			dishesTastesIdArr = bill.getTasteIdArray();
			if(bill.getTasteNameArray() != null) {
				dishesTastesNameArr = bill.getTasteNameArray();
			}
			if(bill.getPungentLevel() != null && !bill.getPungentLevel().equals("")) {
				// The stored level is parsed as an int and later used as an index, so it must be
				// "0" to "5".
				ladu_value = Integer.parseInt(bill.getPungentLevel());
			}
		} else if(type.equals("dish")) {
			dish = BillService.getDishById(id,isSet);
			dishesAvoidfoodIdArr = dish.getAvoidfoodIdArray();
			if(dish.getAvoidfoodNameArray() != null) {
				dishesAvoidfoodNameArr = dish.getAvoidfoodNameArray();
			}
			dishesTastesIdArr = dish.getTasteIdArray();
			if(dish.getTasteNameArray() != null) {
				dishesTastesNameArr = dish.getTasteNameArray();
			}
			if(dish.getPungentLevel() != null && !dish.getPungentLevel().equals("")) {
				ladu_value = Integer.parseInt(dish.getPungentLevel());
			}
		}
	}

	protected void describeView() {
		if(type.equals("bill")) {
			if(bill.getAvoidfoodNameArray() != null) {
				jikou_TextView.setText("忌口  : " + bill.getAvoidfoodNameArray());
			} else {
				jikou_TextView.setText("忌口  : ");
			}
			if(bill.getTasteNameArray() != null) {
				kouwei_TextView.setText("口味  : " + bill.getTasteNameArray());
			} else {
				kouwei_TextView.setText("口味  : ");
			}
			if(bill.getPungentLevel() != null && !bill.getPungentLevel().equals("")) {
				// The spice label is only set when a level is stored; otherwise the layout's own
				// text remains.
				ladu_TextView.setText("辣度  : " + ladu_showArr[ladu_value]);
			}
			beizhu_editText.setText(bill.getNotes());
		} else if(type.equals("dish")) {
			if(dish.getAvoidfoodNameArray() != null) {
				jikou_TextView.setText("忌口  : " + dish.getAvoidfoodNameArray());
			} else {
				jikou_TextView.setText("忌口  : ");
			}
			if(dish.getTasteNameArray() != null) {
				kouwei_TextView.setText("口味  : " + dish.getTasteNameArray());
			} else {
				kouwei_TextView.setText("口味  : ");
			}
			if(dish.getPungentLevel() != null && !dish.getPungentLevel().equals("")) {
				ladu_TextView.setText("辣度  : " + ladu_showArr[ladu_value]);
			}
			beizhu_editText.setText(dish.getNotes());
		}
		
		// Allocated once here; each picker opening overwrites every slot from the current id
		// string.
		dishesAvoidfoodSelected = new boolean[dishesAvoidfoods.size()];
		dishesTasteSelected = new boolean[dishesTastes.size()];
		
		jikou_RL.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int dishesAvoidfoodsCount = dishesAvoidfoods.size();
				if(dishesAvoidfoodsCount > 0 ) {
					final String[] items = new String[dishesAvoidfoodsCount];  
					for(int i=0;i<dishesAvoidfoodsCount;i++) {
						items[i] = dishesAvoidfoods.get(i).getName();
						// Membership is tested against the whole ids of the comma-separated stored
						// string, e.g. id "7" in "12,7," checks that item and id "2" does not.
						if(dishesAvoidfoodIdArr != null && !dishesAvoidfoodIdArr.equals("")) {
							if(Arrays.asList(dishesAvoidfoodIdArr.split(",")).contains(dishesAvoidfoods.get(i).getCdaId())) {
								dishesAvoidfoodSelected[i] = true ;
							} else {
								dishesAvoidfoodSelected[i] = false ;
							}
						} else {
							dishesAvoidfoodSelected[i] = false ;
						}
					}
					new AlertDialog.Builder(BillDetailRemarkActivity.this)
					.setTitle("多选框")
					.setMultiChoiceItems(items, dishesAvoidfoodSelected,  
											new OnMultiChoiceClickListener() {
												public void onClick(DialogInterface dialog, int which, boolean isChecked) {
													// Ticks write straight into the array; a cancel
													// leaves the strings untouched, and the next opening
													// recomputes the array from them.
													dishesAvoidfoodSelected[which] = isChecked ;
												}
					})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog,
										int which)
								{
									jikou_TextView.getTextSize();
									// Rebuilt from scratch in catalog order: with items 0 and 2
									// checked, the id string becomes "id0,id2,". With nothing
									// checked, both strings become "" and the label shows only its
									// prefix.
									dishesAvoidfoodNameArr = "";
									dishesAvoidfoodIdArr = "" ;
									StringBuffer jikou = new StringBuffer();
									jikou.append("忌口  : ");
									for(int i=0;i<dishesAvoidfoodSelected.length;i++) {
										if(dishesAvoidfoodSelected[i]) {
											dishesAvoidfoodIdArr += dishesAvoidfoods.get(i).getCdaId() + "," ;
											jikou.append(dishesAvoidfoods.get(i).getName() + "、 ") ;
											dishesAvoidfoodNameArr += dishesAvoidfoods.get(i).getName() + ",";
										}
									}
									jikou_TextView.setText(jikou.toString());
								}
							})
					.setNegativeButton("取消", null).show();
				}
			}
		});
		
		kouwei_RL.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int dishesTastesCount = dishesTastes.size();
				if(dishesTastesCount > 0 ) {
					final String[] items = new String[dishesTastesCount];  
					for(int j=0;j<dishesTastesCount;j++) {
						items[j] = dishesTastes.get(j).getName();
						if(dishesTastesIdArr != null && !dishesTastesIdArr.equals("")) {
							// Same whole-id matching as the avoided-food picker, using taste ids.
							if(Arrays.asList(dishesTastesIdArr.split(",")).contains(dishesTastes.get(j).getTasteId())) {
								dishesTasteSelected[j] = true ;
							} else {
								dishesTasteSelected[j] = false ;
							}
						} else {
							dishesTasteSelected[j] = false ;
						}
					}
					new AlertDialog.Builder(BillDetailRemarkActivity.this)
					.setTitle("多选框")
					.setIcon(android.R.drawable.ic_dialog_info) 
					.setMultiChoiceItems(items, dishesTasteSelected,
							new OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog, int which,boolean isChecked) {
									dishesTasteSelected[which] = isChecked ;
								}
					})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog,
										int which)
								{
									jikou_TextView.getTextSize();
									StringBuffer kouwei = new StringBuffer();
									kouwei.append("口味  : ");
									// Same rebuild as the avoided-food confirm: comma-terminated
									// ids and names, with "、 " separators in the label.
									dishesTastesIdArr = "";
									dishesTastesNameArr = "";
									for(int i=0;i<dishesTasteSelected.length;i++) {
										if(dishesTasteSelected[i]) {
											dishesTastesIdArr += dishesTastes.get(i).getTasteId() + "," ;
											kouwei.append(dishesTastes.get(i).getName() + "、 ");
											dishesTastesNameArr += dishesTastes.get(i).getName() + ",";
										}
									}
									kouwei_TextView.setText(kouwei.toString());
								}
							}
							)
					.setNegativeButton("取消", null)
					.show();
				}
			}
		});
		
		ladu_RL.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The pick is kept here and becomes ladu_value only on confirm.
				final int[] checked = { ladu_value };
				new AlertDialog.Builder(BillDetailRemarkActivity.this)
				.setTitle("请选择辣度")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(ladu_showArr, ladu_value,
						new DialogInterface.OnClickListener() {
					
							public void onClick(DialogInterface dialog,
									int which) {
								checked[0] = which;
							}
							
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ladu_TextView.getTextSize();
								ladu_value = checked[0];
								StringBuffer ladu = new StringBuffer();
								ladu.append("辣度  : ").append(ladu_showArr[ladu_value]);
								ladu_TextView.setText(ladu.toString());
							}
						}
						)
				.setNegativeButton("取消", null)
				.show();
			}
		});
		
		commit_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String beizhuStr = beizhu_editText.getText().toString();
				// Sends the current strings and ladu_value, which is 0 if no level was ever loaded
				// or chosen.
				BillService.savePrbz(type,id,dishesTastesIdArr,dishesTastesNameArr,dishesAvoidfoodIdArr,dishesAvoidfoodNameArr,ladu_value,beizhuStr,isSet);
				Toast toast = Toast.makeText(getApplicationContext(), "保存成功",Toast.LENGTH_SHORT);  
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
				finish();	
				// finish() only schedules closing, so this assignment still runs before the
				// previous screen resumes and reads it.
				BillDetailActivity.fixposition = focusItem;
			}
			
		});
		
		
	}

}
