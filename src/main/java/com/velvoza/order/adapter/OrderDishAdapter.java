/*
 * Builds the quick-order list rows. Each row shows a dish's name, its code with highlighted
 * ranges, an editable quantity with its unit, plus/minus buttons and a commit button. A tap on
 * plus or minus changes the quantity by one. A long press starts a background thread that keeps
 * stepping the quantity and posts each value to a Handler, which writes it into the row's
 * EditText. Touch listeners set adapter-wide flags that start the stepping on ACTION_DOWN and end
 * it on ACTION_UP or ACTION_CANCEL. Commit hands the rounded quantity to the hosting
 * BillQuickOrderActivity, so the context must be that activity.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.vo.Dish;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillQuickOrderActivity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 功能描述：
 * 快速点菜的菜品列表适配器
 */
public class OrderDishAdapter extends BaseAdapter{
	private Context context;
	private List<Dish> dishes;
	private String billId;
	
	//加减监听
	private boolean on_off = true;
	/**
	 * Gates the tap handlers; a long press clears it so the click that follows the release adds no
	 * extra step, and the next ACTION_DOWN sets it again. It is shared by every row.
	 */
	private boolean small_on_off = true;
	/**
	 * Loop switch for the long-press threads: true while a finger is down, false after ACTION_UP
	 * or ACTION_CANCEL, when the running thread stops stepping and ends.
	 */
	private boolean thread_on_off = true;
	/**
	 * Scratch value shared by all rows and threads, used only to round quantities to one decimal
	 * half-up.
	 */
	private BigDecimal bd;
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById; dish_custom
	 * is the compound view that holds the quantity EditText and the unit label.
	 */
	public final class ViewHolder{
		public TextView dishName;
		public TextView dishesCode;
		public ImageView plus_icon; 
		public EditText dishNum;
		public ImageView minus_icon;
		public Button commit_button;
		public View dish_custom;
		public TextView dish_unitName;
		public LinearLayout LlOnclick;
	}

	/**
	 * Keeps the given list itself, so later changes to it show after the next rebind.
	 */
	public OrderDishAdapter(Context context,List<Dish> dishes,String billId){
		this.billId = billId;
		this.context = context;
		this.dishes = dishes;
	}
	public List<Dish> getDishes() {
		return dishes;
	}
	public void setDishes(List<Dish> dishes) {
		this.dishes = dishes;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields an empty adapter instead of failing.
		return dishes != null?dishes.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list or an index outside 0..size-1.
		if(dishes != null && dishes.size() > 0 && position >= 0 && position <= dishes.size() - 1){
			return dishes.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.bill_quickorder_listitem, null);
			holder = new ViewHolder();
			holder.dishName = (TextView) convertView.findViewById(R.id.bill_quickorder_dishName);
			holder.dishesCode = (TextView) convertView.findViewById(R.id.bill_quickorder_dishesCode);
			holder.plus_icon = (ImageView) convertView.findViewById(R.id.bill_quickorder_addImg);
			holder.dish_custom = convertView.findViewById(R.id.bill_menu_dishNum);
			holder.dishNum = (EditText) holder.dish_custom.findViewById(R.id.custom_edittext);
			holder.dish_unitName = (TextView) holder.dish_custom.findViewById(R.id.custom_textview);
			holder.minus_icon = (ImageView) convertView.findViewById(R.id.bill_quickorder_reduceImg);
			holder.commit_button = (Button) convertView.findViewById(R.id.bill_quickorder_commit);
			holder.LlOnclick = (LinearLayout) convertView.findViewById(R.id.bill_quickorder_dishNameLy);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Listeners below are set again on every bind, so a recycled row always acts on the dish
		// at the current position.
		final Dish dish= dishes.get(position);
		
		//设置菜品名字
		SpannableString dishesName = new SpannableString(dish.getDishesName());
		dishesName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, dishesName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		holder.dishName.setText(dishesName);
		
		//设置菜品的编码
		SpannableString text = new SpannableString(dish.getDishesCode());
		text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// Each entry is "start;end" with an inclusive end, turned into the exclusive end a span
		// needs; for example "1;2" colors characters 1 and 2 as span [1,3).
		for(String dishCodeContent:dish.getHighlightCode()){
			String[] hightLightCode = dishCodeContent.split(";");
			int start = Integer.valueOf(hightLightCode[0]);
			int end = Integer.valueOf(hightLightCode[1])+1;
			// Pairs that reach past the code are skipped; for code "AB", "1;2" gives end 3 > 2 and
			// nothing is colored.
			if(start>text.length() || end >text.length()){
				
			}else{
				text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bill_detail_red)), 
						start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		
		}
		
		holder.dishesCode.setText(text);
		holder.dishNum.setText(String.valueOf(dish.getSaleNum()));
		holder.dish_unitName.setText(dish.getUnitName());
		holder.LlOnclick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only set dishes, whose flag is the string "true", open their component list
				// through the activity.
				if(dish.getIsSet().equals("true")){
					((BillQuickOrderActivity)context).getDishsetDishes(dish.getDishesId());
				}
			}
		});
		
		// Final copy of the holder so the anonymous listeners can capture it, since holder itself
		// is reassigned.
		final ViewHolder holder2 = holder;
		holder.minus_icon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reads the text field, not the dish, so typed values count; input is rounded
				// first, so "2.35" becomes 2.4 and then 1.4.
				if(small_on_off){
					float saleNum = 0.0f;
					boolean is_num = true;
                    try{
                    	Float saleNum_temp = Float.valueOf(holder2.dishNum.getText().toString());
                    	bd = new BigDecimal(saleNum_temp);
                    	saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    }catch(Exception e){
                    	is_num = false;
                    }
                   
                    if(is_num){
                    	// A value of 1.0 or less is not lowered or saved to the dish, but its
                    	// rounded form is still written back.
                    	if(saleNum > 1.0){
                    		bd = new BigDecimal(saleNum-1);
    						saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    						dish.setSaleNum(saleNum);
                    	}
						holder2.dishNum.setText(String.valueOf(saleNum));
						holder2.dishNum.setSelection(holder2.dishNum.getText().length());

                    }else{
						// On unparsable text the dish keeps its old quantity; the field resets to
						// 1.0 with all text selected so new typing replaces it.
						Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
						holder2.dishNum.setText("1.0");
						holder2.dishNum.setSelection(0,holder2.dishNum.getText().length());
                    }
				}
			}
		});
		
		//刷新点击数目
		holder.plus_icon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same parse and rounding as minus with no bound: "3" becomes 3.0, then 4.0, saved
				// to the dish.
				if(small_on_off){
					float saleNum = 0.0f;
					boolean is_num = true;
					try{
                    	Float saleNum_temp = Float.valueOf(holder2.dishNum.getText().toString());
                    	bd = new BigDecimal(saleNum_temp);
                    	saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    }catch(Exception e){
                    	is_num = false;
                    }
					
					if(is_num){
						saleNum++;
						dish.setSaleNum(saleNum);
						holder2.dishNum.setText(String.valueOf(saleNum));
						holder2.dishNum.setSelection(holder2.dishNum.getText().length());
					}else{
						Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
						holder2.dishNum.setText("1.0");
						holder2.dishNum.setSelection(0,holder2.dishNum.getText().length());
					}

				}
			}
		});
		
		//设置长按事件
		holder.minus_icon.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The Handler is created here on the UI thread, so its messages are handled there
				// and may safely touch the EditText.
				if(on_off){
					
				
				final Handler handler = new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						float saleNum_temp = msg.getData().getFloat("saleNum");
						holder2.dishNum.setText(String.valueOf(saleNum_temp));
						holder2.dishNum.setSelection(holder2.dishNum.getText().length());
					};
				};
				// The thread keeps its own quantity; if the text cannot be parsed it stays 0 and
				// neither loop runs.
				new Thread(){
					//线程开启后设置变量
					private float saleNum;
					public void run() {
						super.run();		
						try{
	                    	Float saleNum_temp = Float.valueOf(holder2.dishNum.getText().toString());
	                    	bd = new BigDecimal(saleNum_temp);
	                    	saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	                    }catch(Exception e){
	                    }
						
						// Large values drop by 10 every 300 ms, then the next loop drops by 1
						// every 100 ms until the value is 1 or less; 45.0 goes 35.0, 25.0, 24.0
						// ... 1.0.
						while (saleNum >= 30) {
							// After the finger lifts the flag is false and the thread ends here,
							// which halts the stepping.
							if(!thread_on_off){
								break;
							}else if(thread_on_off){
								synchronized (this) {
									Thread.currentThread().notify();
								}
								try {
									Thread.currentThread().sleep(300);
									saleNum-=10;
									// Rounding after each subtraction keeps float drift out of the
									// shown value.
									bd = new BigDecimal(saleNum);
		    						saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Each step is saved to the dish and sent to the Handler, so the
								// model and the field stay in step.
								dish.setSaleNum(saleNum);
								
								Message msg = handler.obtainMessage();
								Bundle data = new Bundle();
								data.putFloat("saleNum", saleNum);
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}
						while (saleNum < 30 && saleNum > 1) {
							if(!thread_on_off){
								break;
							}
							else if(thread_on_off){
								
								synchronized (this) {
									Thread.currentThread().notify();
								}
								try {
									Thread.currentThread().sleep(100);
									saleNum-=1;
									bd = new BigDecimal(saleNum);
		    						saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								dish.setSaleNum(saleNum);
								Message msg = handler.obtainMessage();
								Bundle data = new Bundle();
								data.putFloat("saleNum", saleNum);
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}
					};
				}.start();
				// Stops the tap listener from applying one more step when the finger lifts.
				small_on_off = false;
			}
				// Returning false lets the click still fire on release; small_on_off is what keeps
				// it from acting.
				return false;
			}

		});
		
		//长按事件判断
		holder.plus_icon.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(on_off){
					
				
				final Handler handler = new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						float saleNum_temp = msg.getData().getFloat("saleNum");
						holder2.dishNum.setText(String.valueOf(saleNum_temp));
						holder2.dishNum.setSelection(holder2.dishNum.getText().length());
					};
				};
				new Thread(){
					private float saleNum;
					public void run() {
						super.run();		
						try{
	                    	Float saleNum_temp = Float.valueOf(holder2.dishNum.getText().toString());
	                    	bd = new BigDecimal(saleNum_temp);
	                    	saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	                    }catch(Exception e){
	                    }
						// Below 20 the value rises by 1 every 100 ms; from 20 on it rises by 10
						// every 300 ms with no upper bound, for example 18, 19, 20, 30, 40, until
						// the finger lifts.
						while (saleNum < 20) {
							if(!thread_on_off){
								break;
							}else if(thread_on_off){
								synchronized (this) {
									Thread.currentThread().notify();
								}
								try {
									Thread.currentThread().sleep(100);
									saleNum++;
				
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								dish.setSaleNum(saleNum);
								
								Message msg = handler.obtainMessage();
								Bundle data = new Bundle();
								data.putFloat("saleNum", saleNum);
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}
						while (saleNum >= 20) {
							if(!thread_on_off){
								break;
							}else if(thread_on_off){
								synchronized (this) {
									Thread.currentThread().notify();
								}
								try {
									Thread.currentThread().sleep(300);
									saleNum+=10;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								dish.setSaleNum(saleNum);
								Message msg = handler.obtainMessage();
								Bundle data = new Bundle();
								data.putFloat("saleNum", saleNum);
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}
					};
				}.start();
				small_on_off = false;
			}
				return false;
			}

		});
	
		//设置触摸事件
		holder.plus_icon.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false passes the event on, so click and long-click detection still
				// run.
				JudgeonTouch(event);
				return false;
			}
		});
		holder.minus_icon.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				JudgeonTouch(event);
				return false;
			}
		});
			
		
		//点击提交按钮事件
		holder.commit_button.setOnClickListener(new View.OnClickListener() {
			private float saleNum;
			private Float saleNum_temp;
			@Override
			public void onClick(View v) {
				boolean is_num = true;
				// Kept in fields of the listener, so the last parsed value stays across clicks.
				String num = holder2.dishNum.getText().toString();
                try{
                	saleNum_temp = Float.valueOf(num);
                }catch(Exception e){
                	is_num = false;
                }
                
                if(is_num){
                	bd = new BigDecimal(saleNum_temp);
					// Rounded to one decimal and written back, so "2.34" is saved and shown as
					// 2.3.
					saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    				holder2.dishNum.setText(String.valueOf(saleNum));
    				// The dish is updated before the zero check, so a zero entry is saved to it
    				// too.
    				dish.setSaleNum(saleNum);
    				//判断数量是否为零
    				if(saleNum == 0f){
    					Toast.makeText(context, "数值不能为0", Toast.LENGTH_SHORT).show();
    					holder2.dishNum.setText("1.0");
    					holder2.dishNum.setSelection(0,holder2.dishNum.length());
    				}else{
                    	((BillQuickOrderActivity)context).jiacai(dish.getDishesId(),String.valueOf(saleNum),dish.getDishesName(),
                    			dish.getIsSet(),dish.getDishSetDishes(),"0");
				
    				}
                }else{
					Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
					holder2.dishNum.setText("1.0");
					holder2.dishNum.setSelection(0,holder2.dishNum.length());
                }
				
			}
		});

		return convertView;
	}
	/**
	 * ACTION_DOWN arms long presses, taps and stepping; ACTION_UP, and ACTION_CANCEL when the list
	 * takes the gesture over, disarm long presses and halt stepping but leave taps armed until the
	 * next long press. Moves change nothing.
	 */
	public void JudgeonTouch(MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			on_off = true;
			small_on_off = true;
			thread_on_off = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			on_off = false;
			thread_on_off = false;
			break;
		default:
			break;
		}
	}
}
