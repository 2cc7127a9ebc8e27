/*
 * Binds a list of Dish objects to menu rows where a waiter sets a quantity and sends it to
 * MenuActivity. getView reuses row views through ViewHolder tags and fills in name, price,
 * quantity and unit. It also attaches listeners that capture the row's dish and holder: a tap
 * steps the quantity by one, a long press starts a background thread that keeps stepping and posts
 * each value to a Handler on the UI thread, and the commit button sends the typed quantity. Three
 * adapter-wide flags, shared by every row, coordinate these listeners. Every quantity is rounded
 * half up to one decimal place through BigDecimal before it is stored in the dish.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.velvoza.order.activity.MenuActivity;

import java.math.BigDecimal;
import java.util.List;

public class DishListAdapter extends BaseAdapter {

	Context context;
	List<Dish> dishList;
	/**
	 * Scratch BigDecimal used for rounding by every listener and background thread in all rows; it
	 * carries no value from one use to the next.
	 */
	private BigDecimal bd;

	LayoutInflater layoutInflater;
	/**
	 * Caches one row's child views so a recycled row skips findViewById; it is stored as the row
	 * view's tag.
	 */
	public static class ViewHolder {
		public TextView dish_name;
		public TextView dish_price;
		public EditText dish_num;
		public TextView dish_unitName;
		public Button commit_button;
		public ImageView minus_icon;
		public ImageView plus_icon;
		public LinearLayout LlOnclick;
		public View dish_custom;
	}

	public DishListAdapter(Context context, List<Dish> dl) {
		this.context = context;
		this.dishList = dl;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return dishList != null ? dishList.size() : 0;
	}

	public Object getItem(int arg0) {
		return dishList.get(arg0);
	}

	public long getItemId(int arg0) {
		// The position doubles as the id, so ids are not stable across data changes.
		return arg0;
	}

	/**
	 * 控制+—按钮长按是否循环执行的参数
	 */
	private boolean on_off = true;

	/**
	 * Cleared when a long press starts and set again on the next ACTION_DOWN, so the single-step
	 * click that Android delivers on release after a long press (onLongClick returns false) does
	 * nothing.
	 */
	private boolean small_on_off = true;

	/**
	 * The long-press loops step and post only while this is true, and end once it is false;
	 * ACTION_UP and ACTION_CANCEL clear it.
	 */
	private boolean thread_on_off = true;

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// A view without a tag is also inflated fresh, so only views this adapter has tagged are
		// reused.
		if (view == null || view.getTag() == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.dish_list_item, null);

			holder.dish_name = (TextView) view
					.findViewById(R.id.bill_menu_dishName);
			holder.dish_price = (TextView) view
					.findViewById(R.id.bill_menu_dishes_price);
			holder.minus_icon = (ImageView) view
					.findViewById(R.id.bill_menu_reduceImg);
			// The quantity field and the unit label are looked up inside this compound view, not
			// in the row itself.
			holder.dish_custom = view.findViewById(R.id.bill_menu_dishNum);
			holder.dish_num = (EditText) holder.dish_custom
					.findViewById(R.id.custom_edittext);
			holder.dish_unitName = (TextView) holder.dish_custom
					.findViewById(R.id.custom_textview);
			holder.plus_icon = (ImageView) view
					.findViewById(R.id.bill_menu_addImg);
			holder.commit_button = (Button) view
					.findViewById(R.id.bill_menu_commit);
			holder.LlOnclick = (LinearLayout) view
					.findViewById(R.id.bill_menu_dishNameLy);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The listeners below are recreated on every bind and capture this dish and holder, so a
		// recycled row never edits the dish it showed before.
		final Dish dish = dishList.get(i);

		holder.dish_name.setText(dish.getDishesName());
		// Price text with no decimal point gets ".0元" appended, e.g. 12 shows "12.0元". Text that
		// already holds a point, e.g. "12.5", is shown as is, without the unit.
		holder.dish_price.setText(("" + dish.getPrice()).contains(".") ? ""
				+ dish.getPrice() : "" + dish.getPrice() + ".0" + "元");
		holder.dish_num.setText(String.valueOf(dish.getSaleNum()));
		holder.dish_unitName.setText(dish.getUnitName());

		//套餐		
		holder.LlOnclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a dish whose isSet text equals "true" opens its set contents; tapping any
				// other dish does nothing.
				if(dish.getIsSet().equals("true")){
					((MenuActivity) context).getDishsetDishes(dish.getDishesId());
				}
			}
		});
		
		holder.minus_icon.setOnClickListener(new View.OnClickListener() {

			private float saleNum;
			boolean panduan;

			@Override
			public void onClick(View v) {
				// Skipped right after a long press, so releasing the button does not take one
				// extra step.
				if (small_on_off) {
					try {
						// Empty or non-numeric text throws here and leads to the error branch
						// below.
						float num = Float.valueOf(holder.dish_num.getText()
								.toString());
						// Rounds half up to one decimal, e.g. "3.25" becomes 3.3.
						bd = new BigDecimal(num);
						saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						panduan = true;
					} catch (Exception ex) {
						panduan = false;
					}

					if (panduan) {
						// A tap never takes the value down past 1. For example, 3.3 becomes 2.3
						// and is stored in the dish. A value of 1.0 or 0.5 stays as it is and the
						// dish is left unchanged, though the field is rewritten with the rounded
						// value.
						if (saleNum > 1) {
							saleNum = saleNum - 1;
							bd = new BigDecimal(saleNum);
							saleNum = bd.setScale(1,
									BigDecimal.ROUND_HALF_UP).floatValue();
							dish.setSaleNum(saleNum);
						}
						holder.dish_num.setText(String.valueOf(saleNum));
						// Moves the cursor to the end so typing continues after the number.
						holder.dish_num.setSelection(holder.dish_num.getText()
								.length());
					} else {
						Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
						// Resets the field to 1.0 and selects it all so the next keystroke
						// replaces it; the dish keeps its previous quantity.
						holder.dish_num.setText("1.0");
						holder.dish_num.setSelection(0, holder.dish_num
								.getText().length());
					}
				}
			}
		});

		holder.plus_icon.setOnClickListener(new View.OnClickListener() {

			private float saleNum;
			boolean panduan;

			@Override
			public void onClick(View v) {
				if (small_on_off) {
					try {
						float num = Float.valueOf(holder.dish_num.getText()
								.toString());
						bd = new BigDecimal(num);
						saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						panduan = true;
					} catch (Exception ex) {
						panduan = false;
					}

					if (panduan) {
						// Taps have no upper bound, e.g. "2.46" rounds to 2.5 and becomes 3.5.
						saleNum = saleNum + 1;
						dish.setSaleNum(saleNum);
						holder.dish_num.setSelection(holder.dish_num.getText()
								.length());
						holder.dish_num.setText(String.valueOf(saleNum));
					} else {
						Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
						holder.dish_num.setText("1.0");
						holder.dish_num.setSelection(0, holder.dish_num
								.getText().length());
					}
				}
			}
		});

		holder.minus_icon
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// on_off is set by ACTION_DOWN and cleared by ACTION_UP or ACTION_CANCEL, so
						// counting starts only while the finger is still down.
						if (on_off) {
							// Built here on the UI thread so handleMessage runs there; the worker
							// thread only hands values over in a Bundle under "saleNum".
							final Handler handler = new Handler() {
								public void handleMessage(
										android.os.Message msg) {
									super.handleMessage(msg);
									Bundle bundle = msg.getData();
									float showNum = bundle.getFloat("saleNum");
									holder.dish_num.setText(String
											.valueOf(showNum));
									holder.dish_num.setSelection(holder.dish_num
											.getText().length());
								}
							};

							new Thread() {
								private float saleNum;

								public void run() {
									super.run();
									try {
										// If the text cannot be parsed, saleNum keeps its default
										// of 0, so neither loop below runs.
										float num = Float
												.valueOf(holder.dish_num
														.getText().toString());
										bd = new BigDecimal(num);
										saleNum = bd.setScale(1,
												BigDecimal.ROUND_HALF_UP)
												.floatValue();
									} catch (Exception ex) {
									}

									// Steps down by 10 every 300 ms while the value is at or above
									// 30, then by 1 every 100 ms. For example, 45 goes to 35, 25,
									// 24, 23 and so on, and stops once the value reaches 1.
									while (saleNum >= 30) {
										if (!thread_on_off) {
											break;
										}

										if (thread_on_off) {
											synchronized (this) {
												Thread.currentThread()
														.notify();
											}
											try {
												Thread.sleep(300);
												// Rounding after each step stops float drift from
												// building up, e.g. 2.3 - 1 is shown as 1.3.
												saleNum = saleNum - 10;
												bd = new BigDecimal(saleNum);
												saleNum = bd.setScale(
														1,
														BigDecimal.ROUND_HALF_UP)
														.floatValue();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

											// The dish is updated from the worker thread on every
											// step, so it already holds the last shown value when
											// the press ends.
											dish.setSaleNum(saleNum);
											Message msg = handler
													.obtainMessage();
											Bundle bundle = new Bundle();

											bundle.putFloat("saleNum", saleNum);
											msg.setData(bundle);
											handler.sendMessage(msg);
										}
									}
									while (saleNum < 30 && saleNum > 1) {
										if (!thread_on_off) {
											break;
										}
										if (thread_on_off) {
											synchronized (this) {
												Thread.currentThread()
														.notify();
											}
											try {
												Thread.sleep(100);
												saleNum -= 1;
												bd = new BigDecimal(saleNum);
												saleNum = bd.setScale(
														1,
														BigDecimal.ROUND_HALF_UP)
														.floatValue();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											dish.setSaleNum(saleNum);
											Message msg = handler
													.obtainMessage();
											Bundle bundle = new Bundle();
											bundle.putFloat("saleNum", saleNum);
											msg.setData(bundle);
											handler.sendMessage(msg);
										}

									}
								}
							}.start();
							// Turns the single-step click that follows this long press into a
							// no-op.
							small_on_off = false;
						}
						// Returning false lets Android still deliver a click on release;
						// small_on_off makes that click do nothing.
						return false;
					}
				});
		holder.plus_icon.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						if (on_off) {

							final Handler handler = new Handler() {
								public void handleMessage(
										android.os.Message msg) {
									super.handleMessage(msg);
									Bundle bundle = msg.getData();
									float showNum = bundle.getFloat("saleNum");
									holder.dish_num.setText(String
											.valueOf(showNum));
									holder.dish_num.setSelection(holder.dish_num
											.getText().length());
								}
							};
							new Thread() {
								private float saleNum;

								public void run() {
									super.run();
									// Text that cannot be parsed leaves saleNum at 0, so counting
									// up starts from 0.
									try {
										float num = Float
												.valueOf(holder.dish_num
														.getText().toString());
										bd = new BigDecimal(num);
										saleNum = bd.setScale(1,
												BigDecimal.ROUND_HALF_UP)
												.floatValue();
									} catch (Exception ex) {

									}

									// Counts up by 1 every 100 ms below 20, then by 10 every 300
									// ms with no upper limit; e.g. 18 goes to 19, 20, 30, 40.
									// Unlike the minus thread, this one does not re-round after
									// each step.
									while (saleNum < 20) {
										if (!thread_on_off) {
											break;
										}

										if (thread_on_off) {
											synchronized (this) {
												Thread.currentThread()
														.notify();
											}
											try {
												Thread.sleep(100);
												saleNum = saleNum + 1;
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											dish.setSaleNum(saleNum);
											Message msg = handler
													.obtainMessage();
											Bundle bundle = new Bundle();

											bundle.putFloat("saleNum", saleNum);
											msg.setData(bundle);
											handler.sendMessage(msg);
										}
									}
									while (saleNum >= 20) {
										if (!thread_on_off) {
											break;
										}
										if (thread_on_off) {
											synchronized (this) {
												Thread.currentThread()
														.notify();
											}
											try {
												Thread.sleep(300);
												saleNum = saleNum + 10;
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											dish.setSaleNum(saleNum);
											Message msg = handler
													.obtainMessage();
											Bundle bundle = new Bundle();

											bundle.putFloat("saleNum", saleNum);
											msg.setData(bundle);
											handler.sendMessage(msg);
										}

									}
								}
							}.start();

							small_on_off = false;
						}

						return false;
					}
				});

		// Updates the shared flags before click and long-click handling. Returning false leaves
		// those events to the view.
		holder.minus_icon.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				JudgeonTouch(event);
				return false;
			}
		});

		holder.plus_icon.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				JudgeonTouch(event);
				return false;
			}
		});

		holder.commit_button.setOnClickListener(new View.OnClickListener() {
			private String temp;
			private float saleNum;
			boolean panduan;

			@Override
			public void onClick(View v) {
				// Any parse failure jumps straight to the error branch and leaves the dish
				// unchanged.
				try {
					temp = holder.dish_num.getText().toString();
					float num = Float.valueOf(temp);
					bd = new BigDecimal(num);
					saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP)
							.floatValue();
					// The rounded value is shown and stored in the dish before the zero check, so
					// "2.46" is displayed as 2.5.
					holder.dish_num.setText(String.valueOf(saleNum));
					dish.setSaleNum(saleNum);
					panduan = true;
				} catch (Exception ex) {
					panduan = false;
				}

				if (panduan) {
					// Zero is rejected with a toast and the field is reset to a selected 1.0. Only
					// a nonzero value reaches MenuActivity.jiacai, which receives the quantity as
					// a string.
					if (saleNum == 0) {
						Toast.makeText(context, "数值不能为0", Toast.LENGTH_SHORT).show();
						holder.dish_num.setText("1.0");
						holder.dish_num.setSelection(0, holder.dish_num
								.getText().length());

					} else {
						((MenuActivity) context).jiacai(dish.getDishesId(),
								String.valueOf(saleNum), dish.getDishesName(),dish.getIsSet(),
								dish.getDishSetDishes(),"0");
					}
				} else {
					Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
					holder.dish_num.setText("1.0");
					holder.dish_num.setSelection(0, holder.dish_num.getText()
							.length());
				}
			}
		});
		return view;
	}

	/**
	 * Shared touch handler for both step buttons in every row; actions other than down and up
	 * change nothing. ACTION_DOWN arms all three flags for a new press. ACTION_UP, or ACTION_CANCEL
	 * when the list takes the gesture over, ends any running counting thread and keeps a later
	 * long press from starting until the next down.
	 */
	public void JudgeonTouch(MotionEvent event) {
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
		}
	}
}
