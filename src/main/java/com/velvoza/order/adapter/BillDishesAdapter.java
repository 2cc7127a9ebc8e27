/*
 * Binds each dish of a bill to one row of the bill detail list and connects the row's controls to
 * ordering actions on the hosting BillDetailActivity. getView reuses rows through ViewHolder and
 * expands the single row whose index equals focusItem. It then chooses badges, text style and
 * button states from the dish status and the bill status. Rows still waiting to be ordered get
 * plus and minus icons, long-press repeaters on background threads and an editable count, and
 * every count change goes to jiacai or jiacaiSet, where a CHECK_ERROR result opens a confirm
 * dialog that retries with "3". The three boolean flags and the BigDecimal are adapter fields
 * shared by all rows and threads, and the touch listeners set the flags before the click and
 * long-click handlers read them.
 */
package com.velvoza.order.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.service.UserService;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillDetailActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * List adapter over a dish list and the bill those dishes belong to. Every row action casts the
 * stored context to BillDetailActivity, so the adapter must be built with that activity. The list
 * is kept by reference, so dishes this adapter removes are also gone from the caller's list.
 */
public class BillDishesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing rows. In getCount and getItem a null list reads as empty, but getView indexes it
     * directly with the position the list view asks for.
     */
    private List<Dish> dishes;
    /**
     * Bill whose status gates the buttons. The last step of getView calls getBillStatus on it for
     * every row with a dish, so it must be set before such rows are drawn.
     */
    private Bill bill;

    public Bill getBill() {
        return bill;
    }

    public BillDishesAdapter(Context context, List<Dish> dishes, Bill bill) {
        this.context = context;
        this.dishes = dishes;
        this.bill = bill;
    }

    public int getFocusItem() {
        return focusItem;
    }

    public void setFocusItem(int focusItem) {
        this.focusItem = focusItem;
    }

    /**
     * Index of the one expanded row, or -1 for none. getView compares it with each position, so a
     * caller that changes it must refresh the list before the new expansion shows.
     */
    private int focusItem = -1;

    /**
     * Returns the live list, not a copy, so edits made through it change what the rows show after
     * the next redraw.
     */
    public List<Dish> getDishes() {
        return dishes;
    }

    /**
     * Replaces both references together so rows never pair dishes of one bill with the status of
     * another. It does not notify the list view, so the caller must trigger the redraw.
     */
    public void setDishes(List<Dish> dishes, Bill bill) {
        this.dishes = dishes;
        this.bill = bill;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Cleared on ACTION_UP or ACTION_CANCEL and set again on ACTION_DOWN by the icon touch
     * listeners. A long-click handler starts its repeater thread only while this flag is true.
     */
    private boolean on_off = true;// 长按事件标志
    /**
     * Guards the single-tap handlers of the plus and minus icons. A long press clears it after
     * starting its thread, so a tap that may follow the release is ignored until the next touch
     * down sets it back.
     */
    private boolean small_on_off = true;// 点击事件标志
    /**
     * Read by the repeater threads and their handlers. It is true while an icon is held and false
     * after release, which ends the thread, and the false value is what makes a handler send the
     * shown count to the server.
     */
    private boolean thread_on_off = true;// 线程运行标志

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no row views at all.
        return dishes != null ? dishes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null or empty or the index is outside
        // 0..size-1; for example, position 5 on a five-item list gives null.
        if (dishes == null || dishes.size() <= 0
                || position < 0 || position >= dishes.size())
            return null;
        return dishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so ids shift when a dish is removed from the list.
        return position;
    }

    /**
     * Scratch value used for one-decimal rounding by every tap handler, editor handler and
     * repeater thread. Each user writes it and reads it back at once, so its value between uses
     * carries no meaning.
     */
    private BigDecimal bd;

    int dishCount;

    boolean estimate = true;

    /**
     * Builds or reuses a row and then sets every property and listener again, because a recycled
     * row still carries the state of the dish it showed before. The steps run in a fixed order:
     * expansion by focusItem, note reset, name badge, name color by status, counts and note,
     * status-specific buttons and listeners, the refund permission check, and last the bill-status
     * lock of the main dish button. Later steps override earlier ones, so moving a step changes
     * which rule wins.
     */
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View row = null;
        // A null convertView means there is no row to recycle, so one is inflated and all child
        // views are looked up once and stored in a new holder.
        if (convertView == null) {
            row = LayoutInflater.from(context).inflate(R.layout.bill_detail_item, null);
            holder = new ViewHolder();
            holder.serial = (TextView) row.findViewById(R.id.bill_detail_item_serial);// 序号
            holder.dishStatus = (ImageView) row.findViewById(R.id.bill_detail_item_huacaiImg);// 划菜标记
            holder.is_user_defined = (TextView) row.findViewById(R.id.is_user_defined);// 自定义/时价/赠送标记
            holder.dishName = (TextView) row.findViewById(R.id.dishName_textView);// 菜名
            holder.dishNote = (TextView) row.findViewById(R.id.dishNote_textView);// 备注
            holder.dishNum = (TextView) row.findViewById(R.id.dishNum_textView);// 份数
            holder.dishOpt_button = (Button) row.findViewById(R.id.dishOpt_button);// 菜品操作按钮
            holder.cookNote_button = (Button) row.findViewById(R.id.cookNote_button);// 制作说明
            holder.huacai_button = (Button) row.findViewById(R.id.huacai_button);// 退菜
            holder.cuicai_button = (Button) row.findViewById(R.id.cuicai_button);// 催菜
            holder.plus_icon = (ImageView) row.findViewById(R.id.bill_detail_addImg);// +号加
            holder.edit_dishCustom = row.findViewById(R.id.bill_detail_edit_dishNum);// 自定义份数的自定义控件
            // The count editor and unit label are looked up inside the count container rather than
            // the whole row, so their ids only have to be unique within that container.
            holder.edit_dishNum = (EditText) holder.edit_dishCustom.findViewById(R.id.custom_edittext_billdetail);// 份数编辑框
            holder.edit_dishUtName = (TextView) holder.edit_dishCustom.findViewById(R.id.custom_textview_billdetail);// 单位
            holder.minus_icon = (ImageView) row.findViewById(R.id.bill_detail_reduceImg);// -号减
            holder.triangleicon = (ImageView) row.findViewById(R.id.triangle_icon);// 三角图标
            holder.dishOptLayout = row.findViewById(R.id.dishOptLayout);//菜品展开选项布局

            // The holder travels with the row as its tag, and the recycle branch casts it back, so
            // any other tag set on this view would break reuse.
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        // Only the row at focusItem shows the cooking-note, refund and urge buttons, the count
        // editor with its plus and minus icons, and an up arrow. Every other row hides these with
        // GONE, so they take no space, and shows a down arrow.
        if (position == focusItem) {
            holder.cookNote_button.setVisibility(View.VISIBLE);
            holder.huacai_button.setVisibility(View.VISIBLE);
            holder.cuicai_button.setVisibility(View.VISIBLE);
            holder.edit_dishCustom.setVisibility(View.VISIBLE);
            holder.plus_icon.setVisibility(View.VISIBLE);
            holder.minus_icon.setVisibility(View.VISIBLE);
            holder.triangleicon.setImageResource(R.drawable.arrow_up);
        } else {
            holder.cookNote_button.setVisibility(View.GONE);
            holder.huacai_button.setVisibility(View.GONE);
            holder.cuicai_button.setVisibility(View.GONE);
            holder.edit_dishCustom.setVisibility(View.GONE);
            holder.plus_icon.setVisibility(View.GONE);
            holder.minus_icon.setVisibility(View.GONE);
            holder.triangleicon.setImageResource(R.drawable.arrow_down);
        }
        // Cleared first because a note is set below only when there is text beyond the label.
        // Without this, a recycled row would keep the previous dish's note.
        holder.dishNote.setText("");//清除备注
        // Guards all per-dish work. With a non-empty list the position is taken to be in range,
        // because the list view only asks for positions below getCount.
        if (dishes != null && !dishes.isEmpty()) {
            // Serial numbers are one-based, so position 0 shows 1. The dish is captured as final
            // because every listener created below refers to it.
            final Dish dish = dishes.get(position);
            //设置下标
            holder.serial.setText(String.valueOf(position + 1));
            holder.serial.setTextColor(this.context.getResources().getColor(R.color.black));
            //设置菜品状态
            String dishesStatus = dish.getDishesStatus();
            //设置菜品名称
            holder.dishName.setText(dish.getDishesName());

            // A recycled row may still carry the set-change listener of a pending set shown before.
            holder.dishName.setOnClickListener(null);
            holder.dishName.setClickable(false);
            // Picks one badge from three string flags, trying the branches in order so the first
            // match wins. Worked example: user-defined "1", market price "0" and discount type "3"
            // fail the first two branches because of the discount. They fail the gift-only branch
            // because user-defined is not "0", and fail the market-price gift branch. They land on
            // the custom-gift badge. Any combination that no branch matches hides the badge.
            if (dish != null && "1".equals(dish.getIsUserDefined()) && !"3".equals(dish.getDiscountType())) {
                holder.is_user_defined.setText("自");
                holder.is_user_defined.setVisibility(View.VISIBLE);
            } else if (dish != null && "1".equals(dish.getIsRulingPrice())&& !"3".equals(dish.getDiscountType())) {
                holder.is_user_defined.setText("时");
                holder.is_user_defined.setVisibility(View.VISIBLE);
            } else if (dish != null && "3".equals(dish.getDiscountType()) && !"1".equals(dish.getIsRulingPrice()) &&
                "0".equals(dish.getIsUserDefined())) {
                holder.is_user_defined.setText("赠");
                holder.is_user_defined.setVisibility(View.VISIBLE);
            } else if (dish != null && "3".equals(dish.getDiscountType())&&"1".equals(dish.getIsRulingPrice())) {
                holder.is_user_defined.setText("时赠");
                holder.is_user_defined.setVisibility(View.VISIBLE);
            } else if (dish != null && "3".equals(dish.getDiscountType())&&"1".equals(dish.getIsUserDefined()) ) {
                holder.is_user_defined.setText("自赠");
                holder.is_user_defined.setVisibility(View.VISIBLE);
            } else {
                holder.is_user_defined.setVisibility(View.GONE);
            }
            // Any status present first sets blue text, anti-alias and kerning paint flags, and a
            // disabled cooking-note button. The status checks that follow may then replace the
            // color, the flags or the enabled state.
            if (dishesStatus != null && dishesStatus != "") {
                holder.dishName.setTextColor(this.context.getResources().getColor(R.color.bill_detail_blue));
                holder.dishName.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                //默认禁用制作说明按钮
                holder.cookNote_button.setEnabled(false);
                // Dishes not yet ordered turn red. Their cooking-note button is enabled here only
                // for bill statuses 1, 2 and 9, and getBill is used without a null check.
                if (dishesStatus.equals("5")) {//待下单
                    holder.dishName.setTextColor(this.context.getResources().getColor(R.color.bill_detail_red));
                    holder.dishName.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                    //账单状态为1、2、9时可以添加制作说明
                    if (getBill().getBillStatus().equals("1") || getBill().getBillStatus().equals("2") || getBill().getBillStatus().equals("9")) {
                        holder.cookNote_button.setEnabled(true);
                    }
                    //套菜修改
                    holder.dishName.setOnClickListener(new View.OnClickListener() {
                        // Tapping the name of a not-yet-ordered set dish hands the dish to the
                        // activity so its contents can be swapped. A set dish with no stored
                        // contents only shows a toast, and a dish that is not a set does nothing.
                        // Every bind clears the listener first, so only a status-5 row has it.
                        @Override
                        public void onClick(View v) {
                            if (dish.getIsSet().equals("1")) {
                                if (dish.getDishSetDishes() != null && !dish.getDishSetDishes().equals("")) {
                                    ((BillDetailActivity) context).replaceDishSet2(dish);
                                } else {
                                    Toast.makeText(context,"菜肴描述为空！！！",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
                // Refunded dishes, with or without a kitchen call, get gray text and a
                // strike-through line in place of the flags set above.
                if (dishesStatus.equals("3") || dishesStatus.equals("4")) {//已退和已退叫起
                    holder.dishName.setTextColor(this.context.getResources().getColor(R.color.gray));
                    holder.dishName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            //设置份数
            String dishNum = "" + String.valueOf(dish.getUnitNum());
            // The read-only count and the editor show the same float text, for example 2.0, and
            // the unit label comes from the dish.
            holder.dishNum.setText(dishNum);
            holder.edit_dishNum.setText(dishNum);
            holder.edit_dishUtName.setText(dish.getUnitName());
            //设置备注
            String registerNote = "备注：";
            // Starts from the three-character label. Notes that are null, empty or the literal
            // text null are skipped. Avoided foods, tastes and spice level are appended with no
            // separator.
            if (dish.getNotes() != null && !"".equals(dish.getNotes()) && !"null".equals(dish.getNotes())) {
                registerNote = "备注：" + dish.getNotes();
            }

            if (dish.getAvoidfoodNameArray() != null && dish.getAvoidfoodNameArray() != "") {
                registerNote = registerNote + dish.getAvoidfoodNameArray();
            }
            if (dish.getTasteNameArray() != null && dish.getTasteNameArray() != "") {
                registerNote = registerNote + dish.getTasteNameArray();
            }
            if (dish.getPungentLevel() != null && dish.getPungentLevel() != "") {
                registerNote = registerNote + dish.getPungentLevel();
            }
            // The label alone is exactly three characters, so the note shows only when something
            // was appended. For example, a dish with no notes but a taste list shows the label
            // followed directly by that list.
            if (registerNote.length() > 3) {
                holder.dishNote.setText(registerNote);
            }

            // Each status block below runs only for its own status string, and the blocks are
            // checked one after another. A status outside 1 to 5 gets no button setup from them.
            if (dishesStatus != null && dishesStatus != "") {
                // Ordered dish. The main button marks it served and the second button refunds it.
                // The count controls are locked because the quantity has already gone to the
                // kitchen.
                if (dishesStatus.equals("1")) {//已下单
                    holder.dishStatus.setVisibility(View.INVISIBLE);
                    holder.dishOpt_button.setText("划菜");
                    holder.huacai_button.setText("退菜");
                    holder.edit_dishNum.setEnabled(false);
                    holder.plus_icon.setEnabled(false);
                    holder.minus_icon.setEnabled(false);
                    // The refund button is enabled for bill statuses 2, 1, 9 and 10 and disabled
                    // for any other. With no bill, its enabled state is not touched here.
                    if (getBill() != null) {
                        if (getBill().getBillStatus().equals("2") ||
                                getBill().getBillStatus().equals("1") ||
                                getBill().getBillStatus().equals("9") ||
                                getBill().getBillStatus().equals("10")) {//已下单||部分下单||已下单(有加菜)||加菜(在单)
                            holder.huacai_button.setEnabled(true);
                        } else {
                            holder.huacai_button.setEnabled(false);
                        }
                    }

                    // Refund passes the dish id, current count and set flag to the activity's
                    // reason dialog. Any exception from it is printed and swallowed, so one failed
                    // tap cannot crash the list.
                    holder.huacai_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//退菜
                            try {
                                ((BillDetailActivity) context).showtuicaiReason(dish.getDishesId(), dish.getUnitNum(), dish.getIsSet());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The listener is attached here, but the button was disabled for every status
                    // at the start of the status styling, and this block does not enable it again.
                    holder.cookNote_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//制作说明
                            ((BillDetailActivity) context).showDishPrbz(dish.getDishesId(), dish.getIsSet());
                        }
                    });

                    holder.dishOpt_button.setEnabled(true);

                    // The main button is enabled again because a recycled row may have left it
                    // disabled. A tap asks the activity to mark the dish served.
                    holder.dishOpt_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//划菜
                            ((BillDetailActivity) context).huacai(dish.getDishesId(), dish.getIsSet());
                        }
                    });

                    // Both timestamps are parsed with this year-to-second pattern. A new format
                    // instance is made on each bind, so it is never shared between threads.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // The urge button depends on how long the dish has waited since its fixed
                        // time. With no fixed time the button is disabled.
                        if (dish.getFixedTime() != null) {
                            Date firstTime = format.parse(dish.getFixedTime());
                            //当前时间
                            Date nextTime = new Date();
                            //获取时间差
                            long diff = nextTime.getTime() - firstTime.getTime();//毫秒数
                            // Hours and minutes come from the remainder after whole days. Worked
                            // example: a dish fixed 25 minutes ago gives a difference of 1,500,000
                            // ms, 0 hours and 25 minutes, so it passes the ten-minute check below.
                            long hours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60); //计算相差小时
                            long minutes = ((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);//计算相差分钟数
                            // Urging is blocked while hours is zero or less and minutes is at most
                            // 10. After that, the time of the last urge decides.
                            if (minutes <= 10 && hours <= 0 && hours <= 0) {
                                holder.cuicai_button.setEnabled(false);
                            } else {
                                // When an earlier urge is recorded, a new urge is blocked while
                                // that urge is at most one minute old, and the hours value in the
                                // check still comes from the fixed-time difference. Example: fixed
                                // 25 minutes ago and last urged 90 seconds ago gives minutesSP 1,
                                // so the button stays disabled.
                                if (dish.getLastUrgeTime() != null && !dish.getLastUrgeTime().equals("")) {
                                    Date nextTimeSP = format.parse(dish.getLastUrgeTime());
                                    long diffSP = nextTime.getTime() - nextTimeSP.getTime();//毫秒数
                                    long minutesSP = ((diffSP % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
                                    if (minutesSP <= 1 && hours <= 0 && hours <= 0) {
                                        holder.cuicai_button.setEnabled(false);
                                    } else {
                                        holder.cuicai_button.setEnabled(true);
                                        holder.cuicai_button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {//催菜
                                                ((BillDetailActivity) context).cuicai(dish.getDishesId(), dish.getIsSet());
                                            }
                                        });
                                    }
                                } else {
                                    // No urge is on record and the first ten minutes are over, so
                                    // urging is allowed at once.
                                    holder.cuicai_button.setEnabled(true);
                                    holder.cuicai_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {//催菜
                                            ((BillDetailActivity) context).cuicai(dish.getDishesId(), dish.getIsSet());
                                        }
                                    });
                                }
                            }
                        } else {
                            holder.cuicai_button.setEnabled(false);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Locks the count controls again after the timing logic, matching the lock set
                    // at the start of this block.
                    holder.minus_icon.setEnabled(false);
                    holder.plus_icon.setEnabled(false);
                    holder.edit_dishNum.setEnabled(false);
                }//已下单

                // Printed dish. The status image shows, refund follows the same bill-status rule
                // as an ordered dish, and serving, urging and count changes are all disabled.
                if (dishesStatus.equals("2")) {//已打印
                    holder.dishStatus.setVisibility(View.VISIBLE);
                    holder.dishOpt_button.setText("划菜");
                    holder.huacai_button.setText("退菜");
                    holder.edit_dishNum.setEnabled(false);
                    holder.minus_icon.setEnabled(false);
                    holder.plus_icon.setEnabled(false);
                    if (getBill().getBillStatus().equals("2") ||
                            getBill().getBillStatus().equals("1") ||
                            getBill().getBillStatus().equals("9") ||
                            getBill().getBillStatus().equals("10")) {//已下单||部分下单||已下单(有加菜)||加菜(在单)
                        holder.huacai_button.setEnabled(true);
                    } else {
                        holder.huacai_button.setEnabled(false);
                    }
                    holder.huacai_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//退菜
                            try {
                                ((BillDetailActivity) context).showtuicaiReason(dish.getDishesId(), dish.getUnitNum(), dish.getIsSet());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    holder.dishOpt_button.setEnabled(false);
                    holder.cuicai_button.setEnabled(false);
                    holder.minus_icon.setEnabled(false);
                    holder.plus_icon.setEnabled(false);
                    holder.edit_dishNum.setEnabled(false);
                }//已打印
                // Refunded dish. Every action is disabled and the main button reads as refunded.
                // Listeners left from an earlier bind are not replaced, but disabled buttons do
                // not deliver taps.
                if (dishesStatus.equals("3")) {//已退
                    holder.dishStatus.setVisibility(View.INVISIBLE);
                    holder.dishOpt_button.setText("已退");
                    holder.dishOpt_button.setEnabled(false);
                    holder.cookNote_button.setEnabled(false);
                    holder.huacai_button.setEnabled(false);
                    holder.cuicai_button.setEnabled(false);
                    holder.minus_icon.setEnabled(false);
                    holder.plus_icon.setEnabled(false);
                    holder.edit_dishNum.setEnabled(false);
                }//已退
                // Handled like a refunded dish, except that the status image is visible.
                if (dishesStatus.equals("4")) {//已退叫起
                    holder.dishStatus.setVisibility(View.VISIBLE);
                    holder.dishOpt_button.setText("已退");
                    holder.dishOpt_button.setEnabled(false);
                    holder.cookNote_button.setEnabled(false);
                    holder.huacai_button.setEnabled(false);
                    holder.cuicai_button.setEnabled(false);
                    holder.minus_icon.setEnabled(false);
                    holder.plus_icon.setEnabled(false);
                    holder.edit_dishNum.setEnabled(false);
                }//已退叫起
                // Dish not yet sent. The main button deletes it, the cooking note is allowed,
                // refund and urge are off, and the count can be changed by tap, long press or
                // typing.
                if (dishesStatus.equals("5")) {//待下单
                    holder.dishStatus.setVisibility(View.INVISIBLE);
                    holder.dishOpt_button.setText("删");
                    holder.dishOpt_button.setEnabled(true);
                    // Removes the dish from the shared list first, then asks the activity to
                    // delete it by id and redraw. The position is the one captured when the row
                    // was bound, so the list must not have changed since this row was last drawn.
                    holder.dishOpt_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//删菜
                            try {
                                dishes.remove(position);

                                ((BillDetailActivity) context).shancai(dish.getDishesId(), dish.getIsSet());
                                ((BillDetailActivity) context).refreshView();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Enabled unconditionally, which overrides the bill-status check made earlier
                    // for status 5.
                    holder.cookNote_button.setEnabled(true);
                    holder.cookNote_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//制作说明
                            ((BillDetailActivity) context).showDishPrbz(dish.getDishesId(), dish.getIsSet());
                        }
                    });
                    holder.huacai_button.setEnabled(false);
                    holder.cuicai_button.setEnabled(false);
                    // The count controls are enabled for this status, and every other status block
                    // disables them.
                    holder.minus_icon.setEnabled(true);
                    holder.plus_icon.setEnabled(true);
                    holder.edit_dishNum.setEnabled(true);

                    // Handles a single tap on the minus icon. It reads the typed count, rounds it
                    // to one decimal and asks the server for one less. A count of 1 or below is
                    // left alone.
                    class SmallClickListener implements View.OnClickListener {

                        boolean panduan;//判断输入的内容是否为数字
                        private float unitNum;

                        @Override
                        public void onClick(View v) {
                            // A long press clears this flag, so a tap that arrives right after a
                            // long press does nothing until the next touch down.
                            if (small_on_off) {// 在点击事件开启的情况下执行
                                try {// 处理数值的加减运算
                                    // Text that does not parse, including an empty field, lands in
                                    // the catch and is treated as invalid.
                                    float small_num = Float.valueOf(holder.edit_dishNum.getText().toString());
                                    // The float is rounded half up to one decimal through
                                    // BigDecimal; for example, a typed 2.26 becomes 2.3.
                                    bd = new BigDecimal(small_num);
                                    unitNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP)// 保留一位小数
                                            .floatValue();// 转成浮点型数值
                                    panduan = true;
                                } catch (Exception r) {
                                    panduan = false;
                                }
                                if (panduan) {// 输入的是有效数字
                                    // At 1 or below nothing is sent, so 1.0 stays 1.0, while 1.5
                                    // would send 0.5.
                                    if (unitNum > 1) {
                                        // For a set dish the prefix decrement changes the field
                                        // and sends the lower value, so 3.0 goes out as "2.0". The
                                        // third argument is "0" on this first request.
                                        if (dish.getIsSet().equals("1")) {//是套菜
                                            //调用减菜
                                            MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(--unitNum), "0");
                                            // Only a success changes anything, so a failed request
                                            // leaves both the count and the total as they were.
                                            if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                // The row shows the count the server returns under
                                                // dishNum in the result map, not the value sent.
                                                // That entry must be a string because it is cast
                                                // before parsing.
                                                float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));
                                                dish.setUnitNum(newDishNum);
                                                holder.dishNum.setText(String.valueOf(newDishNum));
                                                holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                                holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                holder.edit_dishUtName.setText(dish.getUnitName());
                                                // 更新菜价总数
                                                ((BillDetailActivity) context).changeTotal(-1, dish);
                                            }

                                        } else {//非套餐菜品

                                            //调用减菜
                                            unitNum=unitNum-1;

                                            // The same flow for a single dish goes through jiacai
                                            // instead of jiacaiSet. The decrement happens before
                                            // the call, so the field holds the value that was
                                            // sent.
                                            MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(unitNum), "0");
                                            if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));
                                                dish.setUnitNum(newDishNum);
                                                // Both count views and the dish are updated together
                                                // so the row and the data agree before the total
                                                // changes.
                                                holder.dishNum.setText(String.valueOf(newDishNum));
                                                holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                                holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                holder.edit_dishUtName.setText(dish.getUnitName());
                                                // 更新菜价总数
                                                ((BillDetailActivity) context).changeTotal(-1, dish);
                                            }
                                        }
                                    }

                                } else {
                                    // Invalid text is replaced with 1.0 and fully selected so the
                                    // next keystroke overwrites it. Nothing is sent to the server.
                                    Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
                                    holder.edit_dishNum.setText("1.0");//初值设置为1.0
                                    holder.edit_dishNum.setSelection(0, holder.edit_dishNum.getText().length());
                                }
                            }
                        }
                    }//减菜

                    holder.minus_icon.setOnClickListener(new SmallClickListener());
                    // Single tap on the plus icon. It uses the same parsing and rounding as the
                    // minus tap but checks no lower or upper bound before sending one more.
                    class PlusClickListener implements View.OnClickListener {

                        boolean panduan;//判断输入的内容是否为数字
                        private float unitNum;

                        @Override
                        public void onClick(View v) {
                            if (small_on_off) {// 在点击事件开启的情况下执行
                                try {// 处理数值的加减运算
                                    float plus_num = Float.valueOf(holder.edit_dishNum.getText().toString());
                                    bd = new BigDecimal(plus_num);
                                    unitNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP)// 保留一位小数
                                            .floatValue();// 转成浮点型数值
                                    panduan = true;
                                } catch (Exception r) {
                                    panduan = false;
                                }
                                if (panduan) {// 输入的是有效数字
                                    // For a set dish the prefix increment keeps the raised value
                                    // in the field, so the confirm dialog below retries with
                                    // exactly the number first sent.
                                    if (dish.getIsSet().equals("1")) {//是套菜
                                        //调用加菜
                                        MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(++unitNum), "0");
                                        if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                            float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));
                                            dish.setUnitNum(newDishNum);
                                            holder.dishNum.setText(String.valueOf(newDishNum));
                                            holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                            holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                            holder.edit_dishUtName.setText(dish.getUnitName());
                                            // 更新菜价总数
                                            ((BillDetailActivity) context).changeTotal(1, dish);
                                        } else if (StatusCodeEnum.CHECK_ERROR.getCode().equals(mrr.getStatusCode())) {
                                            View dialogView = ((BillDetailActivity) context).getLayoutInflater().inflate(R.layout.settlexj, null);
                                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                            // Zero padding lets the custom view fill the dialog.
                                            // The layout's input field is hidden just after,
                                            // because a stock warning needs no input.
                                            alertDialog.setView(dialogView, 0, 0, 0, 0);
                                            alertDialog.show();
                                            //隐藏编辑框
                                            dialogView.findViewById(R.id.SettleXjEdi).setVisibility(View.GONE);
                                            //显示标题
                                            TextView titleway = ((TextView) dialogView.findViewById(R.id.TitleWay));
                                            titleway.setText("原料不足！！！");
                                            TextView tipInfo = ((TextView) dialogView.findViewById(R.id.SettleJine));
                                            tipInfo.setText(mrr.getMessage());
                                            //确定按钮
                                            Button mOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                            //取消按钮
                                            Button mCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                            mOK.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Confirm repeats the same request with "3" as the
                                                    // third argument. Only a success updates the count,
                                                    // unit label and total, and the dialog closes either
                                                    // way.
                                                    MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(unitNum), "3");
                                                    if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                        float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));//返回加菜后份数
                                                        dish.setUnitNum(newDishNum);//重新设置加菜后份数
                                                        holder.dishNum.setText(String.valueOf(newDishNum));//设置到数量栏
                                                        holder.edit_dishNum.setText(String.valueOf(newDishNum));//设置到份数编辑框
                                                        holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());//设置游标位置
                                                        holder.edit_dishUtName.setText(dish.getUnitName());
                                                        //更新菜价总数
                                                        ((BillDetailActivity) context).changeTotal(1, dish);//参数为正说明价格相加
                                                    }
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            mCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Cancel only closes the dialog. The editor still
                                                    // shows the count from before the tap.
                                                    alertDialog.dismiss();
                                                }
                                            });
                                        }


                                    } else {

                                        //调用加菜

                                        unitNum=unitNum+1;

                                        // The single-dish version of the same add flow goes
                                        // through jiacai and shows the same dialog on CHECK_ERROR.
                                        MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(unitNum), "0");
                                        if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                            float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));
                                            dish.setUnitNum(newDishNum);
                                            holder.dishNum.setText(String.valueOf(newDishNum));
                                            holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                            holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                            holder.edit_dishUtName.setText(dish.getUnitName());
                                            // 更新菜价总数
                                            ((BillDetailActivity) context).changeTotal(1, dish);
                                        }else if(StatusCodeEnum.CHECK_ERROR.getCode().equals(mrr.getStatusCode())){
                                            View dialogView = ((BillDetailActivity) context).getLayoutInflater().inflate(R.layout.settlexj, null);
                                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                            alertDialog.setView(dialogView, 0, 0, 0, 0);
                                            alertDialog.show();
                                            //隐藏编辑框
                                            dialogView.findViewById(R.id.SettleXjEdi).setVisibility(View.GONE);
                                            //显示标题
                                            TextView titleway = ((TextView) dialogView.findViewById(R.id.TitleWay));
                                            titleway.setText("原料不足！！！");
                                            TextView tipInfo = ((TextView) dialogView.findViewById(R.id.SettleJine));
                                            tipInfo.setText(mrr.getMessage());
                                            //确定按钮
                                            Button mOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                            //取消按钮
                                            Button mCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                            mOK.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The retry sends the already raised field value
                                                    // with "3", so it asks for the same count as the
                                                    // first request.
                                                    MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(unitNum), "3");
                                                    if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                        float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));
                                                        dish.setUnitNum(newDishNum);
                                                        holder.dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                        holder.edit_dishUtName.setText(dish.getUnitName());
                                                        //更新菜价总数
                                                        ((BillDetailActivity) context).changeTotal(1, dish);
                                                    }
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            mCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                        }
                                    }

                                } else {
                                    Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
                                    holder.edit_dishNum.setText("1.0");//初值设置为1.0
                                    holder.edit_dishNum.setSelection(0, holder.edit_dishNum.getText().length());
                                }
                            }
                        }
                    }//加菜
                    holder.plus_icon.setOnClickListener(new PlusClickListener());
                    /**
                     * 长按监听。用于长按连续加菜
                     */
                    class PlusLongClickListener implements View.OnLongClickListener {
                        /**
                         * 长按前的份数
                         */
                        private float num = 1;

                        /**
                         * Long press on plus. It builds a handler that shows each step, then
                         * starts a thread that raises the count while the icon is held. It returns
                         * false so the event is not consumed, and clears small_on_off so a click
                         * arriving on release adds nothing more.
                         */
                        @Override
                        public boolean onLongClick(View v) {
                            if (on_off) {// 在长按事件开启的情况下执行

                                // 创建一个handler，用于线程更新界面
                                Handler handler = new Handler() {
                                    // The handler is made inside the long-click callback on the UI
                                    // thread, so its messages are handled there and can touch
                                    // views. Each message sets the dish count and both count views
                                    // to the stepped value.
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);

                                        Bundle data = msg.getData();
                                        float saleNum = data.getFloat("saleNum");
                                        dish.setUnitNum(saleNum);
                                        holder.dishNum.setText(String.valueOf(saleNum));
                                        holder.edit_dishNum.setText(String.valueOf(saleNum));
                                        holder
                                                .edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                        holder.edit_dishUtName.setText(dish.getUnitName());


                                        // Once thread_on_off is false, a handled message also
                                        // sends the shown count to the server as the new total. On
                                        // success the activity redraws.
                                        if (!thread_on_off) {//松开按钮后提交份数
                                            if (dish.getIsSet().equals("1")) {//套餐菜品
                                                MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(holder.dishNum.getText()), "0");
                                                if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                    ((BillDetailActivity) context).refreshView();
                                                } else if (StatusCodeEnum.CHECK_ERROR.getCode().equals(mrr.getStatusCode())) {
                                                    // Stock warning for a set dish. Confirm retries with
                                                    // "3" using the count still shown, and cancel only
                                                    // closes the dialog, leaving the raised count on
                                                    // screen.
                                                    View dialogView = ((BillDetailActivity) context).getLayoutInflater().inflate(R.layout.settlexj, null);
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                    alertDialog.setView(dialogView, 0, 0, 0, 0);
                                                    alertDialog.show();
                                                    //隐藏编辑框
                                                    dialogView.findViewById(R.id.SettleXjEdi).setVisibility(View.GONE);
                                                    //显示标题
                                                    TextView titleway = ((TextView) dialogView.findViewById(R.id.TitleWay));
                                                    titleway.setText("原料不足！！！");
                                                    TextView tipInfo = ((TextView) dialogView.findViewById(R.id.SettleJine));
                                                    tipInfo.setText(mrr.getMessage());
                                                    //确定按钮
                                                    Button mOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                                    //取消按钮
                                                    Button mCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                                    mOK.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(holder.dishNum.getText()), "3");
                                                            if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                                float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));
                                                                dish.setUnitNum(newDishNum);
                                                                holder.dishNum.setText(String.valueOf(newDishNum));
                                                                holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                                                holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                                holder.edit_dishUtName.setText(dish.getUnitName());
                                                                //刷新界面
                                                                ((BillDetailActivity) context).refreshView();
                                                            }
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                                    mCancel.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                                }
                                            } else {
                                                //调用加菜
                                                MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(holder.dishNum.getText()), "0");
                                                // For a single dish, success redraws, a stock
                                                // warning offers confirm or cancel, and any other
                                                // result restores the count saved before the press.
                                                if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                    ((BillDetailActivity) context).refreshView();
                                                } else if (StatusCodeEnum.CHECK_ERROR.getCode().equals(mrr.getStatusCode())) {
                                                    View dialogView = ((BillDetailActivity) context).getLayoutInflater().inflate(R.layout.settlexj, null);
                                                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                                    alertDialog.setView(dialogView, 0, 0, 0, 0);
                                                    alertDialog.show();
                                                    //隐藏编辑框
                                                    dialogView.findViewById(R.id.SettleXjEdi).setVisibility(View.GONE);
                                                    //显示标题
                                                    TextView titleway = ((TextView) dialogView.findViewById(R.id.TitleWay));
                                                    titleway.setText("原料不足！！！");
                                                    TextView tipInfo = ((TextView) dialogView.findViewById(R.id.SettleJine));
                                                    tipInfo.setText(mrr.getMessage());
                                                    //确定按钮
                                                    Button mOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                                    //取消按钮
                                                    Button mCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                                    mOK.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(holder.dishNum.getText()), "3");
                                                            if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                                float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));
                                                                dish.setUnitNum(newDishNum);
                                                                holder.dishNum.setText(String.valueOf(newDishNum));
                                                                holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                                                holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                                holder.edit_dishUtName.setText(dish.getUnitName());
                                                                //刷新界面
                                                                ((BillDetailActivity) context).refreshView();
                                                            }
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                                    // Cancel restores num, the count saved when the
                                                    // repeater started, so the raised value is dropped
                                                    // from both the screen and the dish.
                                                    mCancel.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            //返回加菜前的数量
                                                            dish.setUnitNum(num);
                                                            holder.dishNum.setText(String.valueOf(num));
                                                            holder.edit_dishNum.setText(String.valueOf(num));
                                                            holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                                } else {
                                                    //加菜失败时返回加菜前状态
                                                    dish.setUnitNum(num);
                                                    // Any result other than success or a stock warning
                                                    // also restores num, so a rejected long press leaves
                                                    // the row showing the count from before the press.
                                                    holder.dishNum.setText(String.valueOf(num));
                                                    holder.edit_dishNum.setText(String.valueOf(num));
                                                    holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                }
                                            }
                                        }
                                    }
                                };



                                // 开启一个线程，按住时持续增加份数
                                new Thread() {
                                    // 临时的份数数值
                                    private float saleNum;

                                    // Runs off the UI thread. It reads and rounds the shown count,
                                    // saves it as num, then steps it up and posts each value to
                                    // the handler.
                                    @Override
                                    public void run() {// 线程运行的代码
                                        super.run();
                                        // 获取当前份数
                                        float curNum = Float.valueOf(holder.dishNum.getText()
                                                .toString());
                                        bd = new BigDecimal(curNum);
                                        saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP)// 保留一位小数
                                                .floatValue();// 转成浮点型数值;
                                        // Saved before any step so a rejected request can restore
                                        // it; a press starting at 3.0 saves 3.0.
                                        num = saleNum;//保存加菜前份数
                                        // Below 20, each pass waits 100 ms and adds one. From 3.0
                                        // the handler sees 4.0, 5.0 and so on, and the loop exits
                                        // once the count reaches 20.0. A start of 19.5 steps once
                                        // to 20.5 and also leaves.
                                        while (saleNum< 20) {// 份数小于20时，每100毫秒加1份
                                            if (!thread_on_off) {// 松开按钮后线程结束
                                                break;
                                            } else {
                                                if (thread_on_off) {
                                                    synchronized (this) {// 线程运行代码块
                                                        Thread.currentThread().notify();
                                                    }
                                                    try {
                                                        // An interrupt skips the step, but the current value
                                                        // is still posted.
                                                        sleep(100);
                                                        ++saleNum;
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // The thread records the value as the dish's sale
                                                    // number, while the handler writes it as the unit
                                                    // count on the UI thread.
                                                    dish.setSaleNum(saleNum);
                                                    // 获取一个消息
                                                    Message msg = handler.obtainMessage();
                                                    // 创建一个Bundle用于传递份数
                                                    Bundle data = new Bundle();
                                                    // The value travels in a Bundle under the key
                                                    // saleNum, the same key the handler reads back.
                                                    data.putFloat("saleNum", saleNum);
                                                    // 为消息挂上这个对象
                                                    msg.setData(data);
                                                    // 将该消息发送到Handler中去
                                                    handler.sendMessage(msg);
                                                }
                                            }

                                        }
                                        // From 20 upward, each pass waits 300 ms and adds ten,
                                        // giving 20.0, 30.0, 40.0 and so on. This loop has no
                                        // upper limit.
                                        while (saleNum>= 20) {// 份数达到20后，每300毫秒加10份
                                            if (!thread_on_off) {// 松开按钮后线程结束
                                                break;
                                            } else {
                                                if (thread_on_off) {
                                                    synchronized (this) {// 线程运行代码块
                                                        Thread.currentThread().notify();
                                                    }
                                                    try {

                                                        sleep(300);

                                                        saleNum= saleNum+ 10;
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    dish.setSaleNum(saleNum);
                                                    Message msg = handler.obtainMessage();
                                                    // 创建一个Bundle用于传递份数
                                                    Bundle data = new Bundle();
                                                    data.putFloat("saleNum", saleNum);
                                                    // 为消息挂上这个对象
                                                    msg.setData(data);
                                                    // 将该消息发送到Handler中去
                                                    handler.sendMessage(msg);
                                                }
                                            }

                                        }
                                    }
                                }.start();
                                // Cleared after the thread starts so the tap listener ignores the
                                // click that can come when the finger lifts.
                                small_on_off = false;
                            }
                            // Leaving the long click unconsumed means a click may still be
                            // delivered on release, which is why small_on_off was cleared first.
                            return false;
                        }
                    }
                    // Long press on minus. It mirrors the plus repeater but counts down, keeps no
                    // saved starting count and shows no stock-warning dialog.
                    class MinusLongClickListener implements View.OnLongClickListener {

                        @Override
                        public boolean onLongClick(View v) {

                            if (on_off) {// 在长按事件开启的情况下执行
                                // 创建一个handler，用于线程更新界面
                                final Handler handler = new Handler() {
                                    // Runs on the UI thread like the plus handler. After release
                                    // it sends the shown count, and on success it only redraws;
                                    // any other result is not shown to the user.
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);

                                        Bundle data = msg.getData();
                                        float saleNum = data.getFloat("saleNum");

                                        holder.dishNum.setText(String.valueOf(saleNum));


                                        dish.setUnitNum(saleNum);
                                        holder.dishNum.setText(String.valueOf(saleNum));
                                        holder.edit_dishNum.setText(String.valueOf(saleNum));
                                        holder.edit_dishNum.setSelection(holder
                                                .edit_dishNum.getText().length());
                                        holder.edit_dishUtName.setText(dish.getUnitName());
                                        if (!thread_on_off) {//松开按钮后提交份数
                                            if (dish.getIsSet().equals("1")) {//套餐菜品
                                                MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(holder.dishNum.getText()), "0");
                                                if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                    ((BillDetailActivity) context).refreshView();
                                                }
                                            } else {
                                                MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(holder.dishNum.getText()), "0");
                                                if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                    ((BillDetailActivity) context).refreshView();
                                                }
                                            }
                                        }
                                    }
                                };





                                // 开启一个线程，按住时持续减少份数
                                new Thread() {
                                    // 临时的份数数值
                                    private float saleNum;

                                    // Reads and rounds the shown count, then steps it down at two
                                    // speeds and posts each value to the handler.
                                    @Override
                                    public void run() {// 线程运行的代码
                                        super.run();
                                        // 获取当前份数
                                        float curNum = Float.valueOf(holder.dishNum.getText()
                                                .toString());
                                        // Rounding before the loops keeps every posted value at
                                        // one decimal place.
                                        bd = new BigDecimal(curNum);
                                        saleNum = bd.setScale(1, BigDecimal.ROUND_HALF_UP)// 保留一位小数
                                                .floatValue();// 转成浮点型数值;
                                        // At 30 or more, each pass waits 300 ms, subtracts ten and
                                        // rounds again to one decimal. For example, 45.0 becomes
                                        // 35.0, then 25.0, which hands over to the slower loop.
                                        while (saleNum >= 30) {// 份数不少于30时，每300毫秒减10份
                                            if (!thread_on_off) {// 松开按钮后线程结束
                                                break;
                                            } else {
                                                if (thread_on_off) {
                                                    synchronized (this) {// 线程运行代码块
                                                        Thread.currentThread().notify();
                                                    }
                                                    try {
                                                        sleep(300);
                                                        saleNum = saleNum - 10;
                                                        bd = new BigDecimal(
                                                                saleNum);
                                                        saleNum = bd
                                                                .setScale(1, BigDecimal.ROUND_HALF_UP)// 保留一位小数
                                                                .floatValue();// 转成浮点型数值

                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    dish.setSaleNum(saleNum);


                                                    // 获取一个消息
                                                    Message msg = handler.obtainMessage();
                                                    // 创建一个Bundle用于传递份数
                                                    Bundle data = new Bundle();
                                                    data.putFloat("saleNum", saleNum);
                                                    // 为消息挂上这个对象
                                                    msg.setData(data);
                                                    // 将该消息发送到Handler中去
                                                    handler.sendMessage(msg);
                                                }
                                            }

                                        }
                                        // Between 0 and 30 (both exclusive), each pass waits 100
                                        // ms and posts the value. A count of 0 or less skips both
                                        // loops and posts nothing.
                                        while (saleNum< 30 && saleNum > 0) {// 份数少于30时，每100毫秒减1份，最少1份
                                            if (!thread_on_off) {// 松开按钮后线程结束
                                                break;
                                            } else {
                                                if (thread_on_off) {
                                                    synchronized (this) {// 线程运行代码块
                                                        Thread.currentThread().notify();
                                                    }
                                                    try {
                                                        sleep(100);
                                                        // One is subtracted only while the value is above 1.
                                                        // So 3.0 steps to 2.0, then 1.0, and then stays,
                                                        // while 1.5 steps once to 0.5 and stays there while
                                                        // held.
                                                        if (saleNum> 1) {
                                                            saleNum--;
                                                        }
                                                        bd = new BigDecimal(
                                                                saleNum);
                                                        saleNum = bd
                                                                .setScale(1, BigDecimal.ROUND_HALF_UP)// 保留一位小数
                                                                .floatValue();// 转成浮点型数值
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    dish.setSaleNum(saleNum);
                                                    Message msg = handler.obtainMessage();
                                                    // 创建一个Bundle用于传递份数
                                                    Bundle data = new Bundle();
                                                    data.putFloat("saleNum", saleNum);
                                                    // 为消息挂上这个对象
                                                    msg.setData(data);
                                                    // 将该消息发送到Handler中去
                                                    handler.sendMessage(msg);
                                                }
                                            }

                                        }

                                    }
                                }.start();
                                // Cleared for the same reason as in the plus repeater: the release
                                // click must not also take one away.
                                small_on_off = false;
                            }
                            return false;
                        }
                    }


                    holder.plus_icon.setOnLongClickListener(new PlusLongClickListener());


                    holder.minus_icon.setOnLongClickListener(new MinusLongClickListener());
                    // Sets the shared flags before the click and long-click handlers run. A touch
                    // down opens all three gates for a fresh press, and a release stops new
                    // repeaters and tells the running one and its handler that the finger is up.
                    holder.plus_icon.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:// 当点击按钮时
                                    on_off = true;
                                    small_on_off = true;
                                    thread_on_off = true;
                                    break;

                                // UP counts as a release, and so does CANCEL, which comes instead
                                // when the list takes the gesture over.
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:// 当松开按钮时
                                    on_off = false;
                                    thread_on_off = false;


                                    break;

                            }
                            // Returning false lets the event reach the view's own handling, which
                            // is what produces the click and long-click callbacks.
                            return false;
                        }
                    });
                    // The minus icon handles the flags the same way. Both icons write the same
                    // adapter fields, so a press on either resets the gates for both.
                    holder.minus_icon.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:// 当点击按钮时
                                    on_off = true;
                                    small_on_off = true;
                                    thread_on_off = true;
                                    break;

                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:// 当松开按钮时
                                    on_off = false;
                                    thread_on_off = false;


                                    break;
                            }
                            return false;
                        }
                    });

                    // Sends a typed count when the keyboard's done action fires. Zero and text
                    // that is not a number are rejected with a toast.
                    holder.edit_dishNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        boolean panduan;//判断输入的内容是否为数字
                        private Float tp;
                        private float dish_num;

                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                String valueStr = holder.edit_dishNum.getText().toString();// 获取TextView的值
                                try {
                                    // Any form Float.valueOf accepts is taken, then rounded half
                                    // up to one decimal, so a typed 2.26 becomes 2.3.
                                    tp = Float.valueOf(valueStr);
                                    bd = new BigDecimal(tp);
                                    dish_num = bd.setScale(1, BigDecimal.ROUND_HALF_UP)// 保留一位小数
                                            .floatValue();
                                    panduan = true;// 是数字
                                } catch (Exception r) {
                                    panduan = false;// 非数字
                                }
                                // Zero is refused after rounding, so an entry of 0.04, which
                                // rounds to 0.0, is refused as well. Negative values pass this
                                // check.
                                if (panduan && dish_num != 0) {// 输入的是有效数字

                                    if (dish.getIsSet().equals("1")) {//套餐菜品
                                        // For a set dish, the rounded value is sent as the new
                                        // total count rather than a step. On success the typed
                                        // value, not a server value, becomes the dish count.
                                        MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(dish_num), "0");
                                        if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {

                                            //更新份数
                                            dish.setUnitNum(dish_num);
                                            holder.dishNum.setText(String.valueOf(dish_num));
                                            holder.edit_dishNum.setText(String.valueOf(dish_num));
                                            holder.edit_dishNum.setSelection(holder
                                                    .edit_dishNum.getText().length());
                                            //刷新界面
                                            ((BillDetailActivity) context).refreshView();
                                        }
                                        //报菜异常信息
                                        else if (StatusCodeEnum.CHECK_ERROR.getCode().equals(mrr.getStatusCode())) {
                                            // The same stock-warning dialog as the plus tap: the
                                            // server message under a short-on-ingredients title,
                                            // with confirm and cancel.
                                            View dialogView = ((BillDetailActivity) context).getLayoutInflater().inflate(R.layout.settlexj, null);
                                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                            alertDialog.setView(dialogView, 0, 0, 0, 0);
                                            alertDialog.show();
                                            //隐藏编辑框
                                            dialogView.findViewById(R.id.SettleXjEdi).setVisibility(View.GONE);
                                            //显示标题
                                            TextView titleway = ((TextView) dialogView.findViewById(R.id.TitleWay));
                                            titleway.setText("原料不足！！！");
                                            TextView tipInfo = ((TextView) dialogView.findViewById(R.id.SettleJine));
                                            tipInfo.setText(mrr.getMessage());
                                            //确定按钮
                                            Button mOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                            //取消按钮
                                            Button mCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                            mOK.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //二次确认强制增加
                                                    MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(dish_num), "3");
                                                    // Confirm retries with "3" and, unlike the first
                                                    // request, shows the count the server returns.
                                                    if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                        float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));//返回加菜后份数
                                                        dish.setUnitNum(newDishNum);
                                                        holder.dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                        holder.edit_dishUtName.setText(dish.getUnitName());
                                                        //刷新界面
                                                        ((BillDetailActivity) context).refreshView();
                                                    }
                                                    alertDialog.dismiss();
                                                }
                                            });

                                            // Cancel only closes the dialog, so the editor keeps
                                            // the typed value.
                                            mCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                        }
                                    } else {
                                        //非套餐菜品加减菜
                                        MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(dish_num), "0");
                                        // The single-dish path works the same way through jiacai.
                                        if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                            dish.setUnitNum(dish_num);
                                            holder.dishNum.setText(String.valueOf(dish_num));
                                            holder.edit_dishNum.setText(String.valueOf(dish_num));
                                            holder.edit_dishNum.setSelection(holder
                                                    .edit_dishNum.getText().length());
                                            //刷新界面
                                            ((BillDetailActivity) context).refreshView();
                                        } else if (StatusCodeEnum.CHECK_ERROR.getCode().equals(mrr.getStatusCode())) {
                                            View dialogView = ((BillDetailActivity) context).getLayoutInflater().inflate(R.layout.settlexj, null);
                                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                            alertDialog.setView(dialogView, 0, 0, 0, 0);
                                            alertDialog.show();
                                            //隐藏编辑框
                                            dialogView.findViewById(R.id.SettleXjEdi).setVisibility(View.GONE);
                                            //显示标题
                                            TextView titleway = ((TextView) dialogView.findViewById(R.id.TitleWay));
                                            titleway.setText("原料不足！！！");
                                            TextView tipInfo = ((TextView) dialogView.findViewById(R.id.SettleJine));
                                            tipInfo.setText(mrr.getMessage());
                                            //确定按钮
                                            Button mOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                            //取消按钮
                                            Button mCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                            mOK.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //二次确认强制增加
                                                    MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(dish_num), "3");
                                                    if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                        float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));//返回加菜后份数
                                                        dish.setUnitNum(newDishNum);
                                                        holder.dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                        holder.edit_dishUtName.setText(dish.getUnitName());
                                                        //刷新界面
                                                        ((BillDetailActivity) context).refreshView();
                                                    }
                                                    alertDialog.dismiss();
                                                }
                                            });

                                            // Cancel shows the dish count again. That count is
                                            // still the value from before the edit, because the
                                            // failed request did not change it.
                                            mCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    float oldDishNum = dish.getUnitNum();
                                                    holder.dishNum.setText(String.valueOf(oldDishNum));
                                                    holder.edit_dishNum.setText(String.valueOf(oldDishNum));
                                                    holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                    alertDialog.dismiss();
                                                }
                                            });
                                        }
                                    }

                                } else {
                                    // Invalid text or zero is replaced with 1.0 and fully
                                    // selected. Nothing is sent.
                                    Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
                                    holder.edit_dishNum.setText("1.0");//初值设置为1.0
                                    holder.edit_dishNum.setSelection(0, holder.edit_dishNum.getText().length());
                                }
                            }
                            // Returning false lets the editor also apply its own default handling
                            // for the action.
                            return false;
                        }
                    });

                    // Runs the same submit logic as the editor action, but on a key event instead
                    // of the keyboard's done action.
                    holder.edit_dishNum.setOnKeyListener(new View.OnKeyListener() {

                        boolean panduan;//判断输入的内容是否为数字
                        private Float tp;
                        private float dish_num;

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // The event action is not checked, so both the key-down and key-up
                            // events of the enter key run the submit.
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                // 获取TextView的值
                                String valueStr = holder.edit_dishNum.getText().toString();
                                try {
                                    tp = Float.valueOf(valueStr);
                                    bd = new BigDecimal(tp);
                                    dish_num = bd.setScale(1, BigDecimal.ROUND_HALF_UP)// 保留一位小数
                                            .floatValue();
                                    panduan = true;// 是数字
                                } catch (Exception r) {
                                    panduan = false;// 非数字
                                }
                                if (panduan && dish_num != 0) {// 输入的是有效数字

                                    if (dish.getIsSet().equals("1")) {//套餐菜品
                                        MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(dish_num), "0");
                                        if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {

                                            //更新份数
                                            dish.setUnitNum(dish_num);
                                            holder.dishNum.setText(String.valueOf(dish_num));
                                            holder.edit_dishNum.setText(String.valueOf(dish_num));
                                            holder.edit_dishNum.setSelection(holder
                                                    .edit_dishNum.getText().length());
                                            //刷新界面
                                            ((BillDetailActivity) context).refreshView();
                                        }
                                        //报菜异常信息
                                        else if (StatusCodeEnum.CHECK_ERROR.getCode().equals(mrr.getStatusCode())) {
                                            View dialogView = ((BillDetailActivity) context).getLayoutInflater().inflate(R.layout.settlexj, null);
                                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                            alertDialog.setView(dialogView, 0, 0, 0, 0);
                                            alertDialog.show();
                                            //隐藏编辑框
                                            dialogView.findViewById(R.id.SettleXjEdi).setVisibility(View.GONE);
                                            //显示标题
                                            TextView titleway = ((TextView) dialogView.findViewById(R.id.TitleWay));
                                            titleway.setText("原料不足！！！");
                                            TextView tipInfo = ((TextView) dialogView.findViewById(R.id.SettleJine));
                                            tipInfo.setText(mrr.getMessage());
                                            //确定按钮
                                            Button mOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                            //取消按钮
                                            Button mCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                            mOK.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //二次确认强制增加
                                                    MobileRspResult mrr = ((BillDetailActivity) context).jiacaiSet(dish.getDishesId(), String.valueOf(dish_num), "3");
                                                    if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                        float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));//返回加菜后份数
                                                        dish.setUnitNum(newDishNum);
                                                        holder.dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                        holder.edit_dishUtName.setText(dish.getUnitName());
                                                        //刷新界面
                                                        ((BillDetailActivity) context).refreshView();
                                                    }
                                                    alertDialog.dismiss();
                                                }
                                            });

                                            mCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                        }
                                    } else {
                                        //非套餐菜品加减菜
                                        MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(dish_num), "0");
                                        if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                            dish.setUnitNum(dish_num);
                                            holder.dishNum.setText(String.valueOf(dish_num));
                                            holder.edit_dishNum.setText(String.valueOf(dish_num));
                                            holder.edit_dishNum.setSelection(holder
                                                    .edit_dishNum.getText().length());
                                            //刷新界面
                                            ((BillDetailActivity) context).refreshView();
                                        } else if (StatusCodeEnum.CHECK_ERROR.getCode().equals(mrr.getStatusCode())) {
                                            View dialogView = ((BillDetailActivity) context).getLayoutInflater().inflate(R.layout.settlexj, null);
                                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                            alertDialog.setView(dialogView, 0, 0, 0, 0);
                                            alertDialog.show();
                                            //隐藏编辑框
                                            dialogView.findViewById(R.id.SettleXjEdi).setVisibility(View.GONE);
                                            //显示标题
                                            TextView titleway = ((TextView) dialogView.findViewById(R.id.TitleWay));
                                            titleway.setText("原料不足！！！");
                                            TextView tipInfo = ((TextView) dialogView.findViewById(R.id.SettleJine));
                                            tipInfo.setText(mrr.getMessage());
                                            //确定按钮
                                            Button mOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                            //取消按钮
                                            Button mCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                            mOK.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //二次确认强制增加
                                                    MobileRspResult mrr = ((BillDetailActivity) context).jiacai(dish.getDishesId(), String.valueOf(dish_num), "3");
                                                    if (StatusCodeEnum.SUCCESS.getCode().equals(mrr.getStatusCode())) {
                                                        float newDishNum = Float.valueOf((String) mrr.getMap().get("dishNum"));//返回加菜后份数
                                                        dish.setUnitNum(newDishNum);
                                                        holder.dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setText(String.valueOf(newDishNum));
                                                        holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                        holder.edit_dishUtName.setText(dish.getUnitName());
                                                        //刷新界面
                                                        ((BillDetailActivity) context).refreshView();
                                                    }
                                                    alertDialog.dismiss();
                                                }
                                            });

                                            mCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    float oldDishNum = dish.getUnitNum();
                                                    holder.dishNum.setText(String.valueOf(oldDishNum));
                                                    holder.edit_dishNum.setText(String.valueOf(oldDishNum));
                                                    holder.edit_dishNum.setSelection(holder.edit_dishNum.getText().length());
                                                    alertDialog.dismiss();
                                                }
                                            });
                                        }
                                    }

                                } else {
                                    Toast.makeText(context, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
                                    holder.edit_dishNum.setText("1.0");//初值设置为1.0
                                    holder.edit_dishNum.setSelection(0, holder.edit_dishNum.getText().length());
                                }
                            }
                            return false;
                        }
                    });
                }//待下单

                // Runs after all status blocks and overrides them: without the refund-create
                // permission, the refund button is disabled whatever the dish status.
                if (!UserService.getCurrentUserHasPermission("frontdesk_bill_tuicai:create")) {
                    holder.huacai_button.setEnabled(false);
                }

            }//if(dishesStatus!=null)
            // Bill statuses 3, 8 and 10 lock the main dish button and gray its text, even where a
            // status block enabled it above. getBillStatus is called on the field without a null
            // check.
            if (bill.getBillStatus().equals("3") || bill.getBillStatus().equals("8") || bill.getBillStatus().equals("10")) {//已买单||已免单||加菜（已买单）
                holder.dishOpt_button.setEnabled(false);
                holder.dishOpt_button.setTextColor(this.context.getResources().getColor(R.color.dishset_bg_gray));
            }
        }

        // When a row is recycled, the same view passed in is returned, filled with this dish's
        // data.
        return row;
    }

    /**
     * Caches a row's child views so a recycled row needs no lookups. The fields are filled once,
     * when the row is inflated.
     */
    public final class ViewHolder {//holder内容

        public ImageView dishStatus;// 菜品状态标识
        public TextView is_user_defined;// 自定义/时价/赠送标记
        public TextView dishName;// 菜品名字
        public TextView dishNote;// 菜品备注
        public TextView dishNum;// 菜品份数/小份
        public Button dishOpt_button;// 菜品操作
        public Button cookNote_button;// 制作说明
        public Button huacai_button;// 退菜
        public Button cuicai_button;// 催菜
        public ImageView plus_icon;// +号加
        /**
         * The container that holds the count editor and unit label. Expansion shows or hides this
         * container, not the editor alone.
         */
        public View edit_dishCustom;//份数（编辑框+单位）
        public EditText edit_dishNum;//份数（编辑框）
        public TextView edit_dishUtName;
        public ImageView minus_icon;// -号减
        public TextView serial;//序号

        public ImageView triangleicon;//三角图标logo
        public View dishOptLayout;//菜品展开选项布局

    }
}
