/*
 * Lets the user choose how a repeating calendar entry stops (never, on a date, or after a number
 * of occurrences) and returns that choice to the caller. Intent extras seed a three-row radio
 * list. Tapping the date or count row opens a wheel picker, and each picker callback rebuilds the
 * row labels and makes the tapped row the committed selection. checkedPositions is shared by the
 * tap handler, the refresh methods and the adapter, and marks which row's radio button is drawn
 * checked. The OK button checks a date choice against the entry's start day, then sends position,
 * date and count back with result code 5.
 */
package com.priratia.svwentrynaviapp.calendar.newbuild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.calendar.wheelviewjar.listener.OnCustomLayoutListener;
import com.priratia.svwentrynaviapp.calendar.wheelviewjar.OptionsPicker;
import com.priratia.svwentrynaviapp.calendar.wheelviewjar.TimePicker;
import com.priratia.svwentrynaviapp.calendar.CalendarUtil;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.DateUtil;
import com.priratia.svwentrynaviapp.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StopRepeatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    /**
     * stopTime is a yyyy-MM-dd date string and stopCount a decimal count string. Both start from
     * the caller's extras and are returned together whatever row is chosen.
     */
    private String stopTime, stopCount;
    private RelativeLayout titleLayout;
    private TextView titleText, nextText;
    private ImageView backImage;
    private ListView listView;
    /**
     * Date string from the last time-picker selection. refreshTimeOptions copies it into stopTime.
     */
    private String pickedDate;

    /**
     * Labels for rows 0 Never, 1 Time and 2 Count. onItemClick identifies a tapped row by matching
     * its label against the localized strings.
     */
    private String[] repeatOptions;
    /**
     * pendingPosition holds the Time or Count row last tapped. Its start value 4 matches none of the three
     * rows.
     */
    private int repeatPosition, pendingPosition = 4;
    private BaseAdapter adapter;
    private RelativeLayout stopRemindLayout;
    private View schedulingLayout;
    private Calendar currentTime;
    private String startTime;
    private OptionsPicker countPicker;
    /**
     * Values 1 to 99 shown by the count wheel. Wheel index i stands for count i+1.
     */
    private List<Integer> countValues;
    private TimePicker timePicker;
    private Button submitButton, cancelButton;
    private String tag = "Wanglb_StopRepeatActivity";
    /**
     * Keys are the row positions drawn checked. The values are always 0, and only a key's presence
     * matters. Every writer clears the map before putting one key, so at most one row is checked.
     */
    private HashMap<Integer, Integer> checkedPositions = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_repeat);
        context = this;
        // The order matters. initViews must find the views that applyTheme styles, countValues
        // must exist before the count picker receives its options, and readIntentExtras must set
        // startTime before initTimePicker parses it.
        initViews();
        initCountValues();
        readIntentExtras();
        initCountPicker();
        initTimePicker();
        bindListeners();
        initTexts();
    }

    /**
     * 调节太数据
     */
    public void initCountValues() {
        // Fills 99 entries, 1 through 99, because the loop stops before 100.
        countValues = new ArrayList<>();
        for (int i = 1; i < 100; i++) {
            countValues.add(i);
        }
    }

    /**
     * Re-applies skin resources. It is also called from initViews before the adapter and both
     * pickers exist, which is why each of those is null-checked.
     */
    public void applyTheme() {
        schedulingLayout = findViewById(R.id.ll_scheduling_stoprepetition);
        if (schedulingLayout != null) {
            schedulingLayout.setBackgroundResource(resolveSkinResId(R.drawable.bg_common_title));
        }
        backImage.setImageResource(resolveSkinResId(R.drawable.btn_last));
        nextText.setTextAppearance(resolveSkinResId(R.style.common_text_yellow_click));
        stopRemindLayout.setBackgroundResource(resolveSkinResId(R.drawable.sche_background_nobutton));
        if (timePicker != null) {
            timePicker.refreshSkin();
        }
        if (countPicker != null) {
            countPicker.refreshSkin();
        }
        if (adapter != null) {
            // Resets the checked radio to the committed repeatPosition, dropping any row that was
            // tapped but not yet confirmed through a picker.
            checkedPositions.clear();
            checkedPositions.put(repeatPosition, 0);
            adapter.notifyDataSetChanged();
        }
        // These buttons exist only after the time picker's custom layout has been inflated.
        if (submitButton != null && cancelButton != null) {
            submitButton.setTextAppearance(resolveSkinResId(R.style.big_text_white_click));
            cancelButton.setTextAppearance(resolveSkinResId(R.style.big_text_white_click));
        }
    }

    @Override
    public void skinChange(boolean isSk) {
        applyTheme();
        Log.d("skin", "StopRepeatActivity");
    }

    private void initCountPicker() {
        //选项选择器
        countPicker = new OptionsPicker.OptionsPickerBuilder(this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                stopCount = (options1 + 1) + "";//stopCount
                refreshOptions();
            }
        }).setSelectedTextColor(getResources().getColor(resolveColor(R.color.colorYellowN)))
                .setUnselectedTextColor(getResources().getColor(R.color.colorGrey7))
                .setTextSize(21)
                .setTitleText(getResources().getString(R.string.LANG_STOP_REPEAT_NEVER_Count))
                .build();
        // Only the first level gets data; the second and third are null.
        countPicker.setOptions(countValues, null, null);
    }

    private void initTimePicker() {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        Date date = null;
        try {
            date = DateUtil.parseDate(startTime, "yyyy-MM-dd");

        } catch (ParseException e) {
            e.printStackTrace();
        }
        selectedDate.setTime(date);
        // The wheel opens on the day after the entry's start, so a start on the 10th preselects
        // the 11th.
        selectedDate.add(Calendar.DATE, 1);//startTime
        //时间选择器 ，自定义布局
        Calendar startDate = Calendar.getInstance();
        // The selectable range runs from January 1 three years before the current year to December
        // 31 ten years after it.
        startDate.set(Integer.parseInt(CalendarUtil.currentYear()) - 3, Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(Integer.parseInt(CalendarUtil.currentYear()) + 10, Calendar.DECEMBER, 31);
        timePicker = new TimePicker.TimePickerBuilder(this, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Must be set before the refresh, because refreshTimeOptions reads pickedDate.
                pickedDate = DateUtil.formatDate(date, "yyyy-MM-dd");
                refreshTimeOptions();
            }
        }).setCyclic(false).setDate(selectedDate).setTitleText(getResources().getString(R.string.LANG_STOP_REPEAT_NEVER_Time)).setType(TimePicker.PickerType.YEAR_MONTH_DAY)
                .setSelectedTextColor(getResources().getColor(resolveColor(R.color.colorYellowN)))
                .setRange(startDate, endDate)
                .setTextSize(22)
                .setLayout(R.layout.pickerview_custom_time_bottom, new OnCustomLayoutListener() {
                    @Override
                    public void onCustomLayout(View v) {
                        // Kept in fields so applyTheme can restyle the buttons on a later skin
                        // change.
                        submitButton = v.findViewById(R.id.btnSubmit);
                        cancelButton = v.findViewById(R.id.btnCancel);
                        submitButton.setTextAppearance(resolveSkinResId(R.style.big_text_white_click));
                        cancelButton.setTextAppearance(resolveSkinResId(R.style.big_text_white_click));
                        TextView textView = v.findViewById(R.id.remind_self);
                        textView.setText(R.string.LANG_STOP_REPEAT_NEVER_Time);
                        submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //确定按钮
                                timePicker.submit();
                                timePicker.dismiss();
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //取消按钮
                                timePicker.dismiss();
                            }
                        });
                    }
                }).setOutSideCancelable(false)
                .setUnselectedTextColor(getResources().getColor(R.color.colorGrey7)).build();
    }

    /**
     * 更新选项列表
     */
    public void refreshOptions() {
        // Commits the row that was tapped before the count picker opened. An empty count falls
        // back to "1". The Time label gets a date suffix only when stopTime is set, and a count of
        // 5 appends "(5)" to the Count label.
        repeatPosition = pendingPosition;
        if (stopCount == null || "".equals(stopCount)) {
            stopCount = "1";
        }
        if (stopTime == null || "".equals(stopTime)) {
            repeatOptions = new String[]{StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Never),
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Time),
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Count) + "(" + stopCount + ")"};
        } else {
            repeatOptions = new String[]{StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Never),
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Time) + "(" + stopTime + ")",
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Count) + "(" + stopCount + ")"};
        }
        // A new adapter is built and attached because the labels array is replaced rather than
        // edited in place.
        adapter = new OptionAdapter(context, repeatOptions);
        listView.setAdapter(adapter);
        checkedPositions.clear();
        checkedPositions.put(repeatPosition, 0);
        adapter.notifyDataSetChanged();
    }


    /**
     * Counterpart of refreshOptions for the date picker. It commits the pending row and stores the
     * picked date. Unlike refreshOptions, it leaves the Count label without a suffix when no count
     * is set, instead of defaulting the count to 1.
     */
    public void refreshTimeOptions() {
        repeatPosition = pendingPosition;
        stopTime = pickedDate;
        if (stopCount == null || "".equals(stopCount)) {
            repeatOptions = new String[]{StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Never),
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Time) + "(" + stopTime + ")",
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Count)};
        } else {
            repeatOptions = new String[]{StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Never),
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Time) + "(" + stopTime + ")",
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Count) + "(" + stopCount + ")"};
        }
        adapter = new OptionAdapter(context, repeatOptions);
        listView.setAdapter(adapter);
        checkedPositions.clear();
        checkedPositions.put(repeatPosition, 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        backImage = findViewById(R.id.btn_button_title_back);
        titleText = findViewById(R.id.tv_button_title);
        titleLayout = findViewById(R.id.button_title);
        setStatusBarMargin(titleLayout, context);
        stopRemindLayout = findViewById(R.id.relativelayout_stopremind);
        nextText = findViewById(R.id.btn_button_title_next);
        listView = findViewById(R.id.lv_scheduling_stoprepeat);
        // At this point no adapter or picker exists yet, so applyTheme styles only the title and
        // background views.
        applyTheme();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backImage.setOnClickListener(this);
        nextText.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 读取上一个页面穿过来的数据
     */
    private void readIntentExtras() {
        // Any extra may be absent. A missing stopRepeatNum defaults to row 0, Never.
        stopCount = getIntent().getStringExtra("stopcount");
        stopTime = getIntent().getStringExtra("stoptime");
        repeatPosition = getIntent().getIntExtra("stopRepeatNum", 0);
        startTime = getIntent().getStringExtra("starttime");
        repeatOptions = new String[]{
                StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Never),
                StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Time),
                StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Count)};
        checkedPositions.clear();
        checkedPositions.put(repeatPosition, 0);
        // A row label gains a parenthesised value only for a non-empty extra, so an earlier choice
        // shows when the screen reopens.
        if (stopTime != null && !"".equals(stopTime)) {
            repeatOptions[1] =
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Time) + "(" + stopTime + ")";
        }
        if (stopCount != null && !"".equals(stopCount)) {
            repeatOptions[2] =
                    StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Count) + "(" + stopCount + ")";
        }
        // Built here but attached to the list only later, in initTexts.
        adapter = new OptionAdapter(context, repeatOptions);
    }

    /**
     * 文字描述
     */
    private void initTexts() {//Stoprepeatingafter
        titleText.setText(StringUtil.getString(this, R.string.LANG_CREATE_NEW_TRIP_REPEAT_Stoprepeatingafter));
        nextText.setText(StringUtil.getString(this, R.string.LANG_CREATE_NEW_TRIP_OK));
        // First attachment of the adapter built in readIntentExtras.
        listView.setAdapter(adapter);
        //当前时间
        try {
            currentTime = Calendar.getInstance();
            Date date = DateUtil.dateFromMillis(System.currentTimeMillis(), "yyyy-MM-dd hh:mm");
            currentTime.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_button_title_back:
                finish();
                break;
            case R.id.btn_button_title_next:
                // Switches on the committed row, not the last tapped one. A Time or Count tap
                // whose picker closed without a selection therefore does not change what is
                // returned. Values outside 0 to 2 match no case, and nothing happens.
                switch (repeatPosition) {
                    case 0://Never
                        returnResult();
                        break;
                    case 1: //Time
                        // With no stop date picked, nothing happens. Otherwise both strings are
                        // parsed with the date-only pattern, and a stop date equal to the start
                        // date is accepted. An earlier stop date shows a toast and keeps the
                        // screen open.
                        if (stopTime != null && !stopTime.equals("")) {
                            try {
                                long lStopTime = DateUtil.parseMillis(stopTime, "yyyy-MM-dd");
                                long lStartTime = DateUtil.parseMillis(startTime, "yyyy-MM-dd");
                                if (lStopTime >= lStartTime) {
                                    returnResult();
                                } else {
                                    StringUtil.showToast(context, StringUtil.getString(this, R.string.LANG_SETTINHG_TIME_AGIN));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2://Count
                        returnResult();
                        break;
                }
                break;
        }
    }

    /**
     * 返回结果
     */
    public void returnResult() {
        Intent intent = new Intent();
        // Whatever row is chosen, all three values are put into the intent, so a Never result can
        // still carry an earlier date or count.
        Logger.log(tag, stopTime + "，" + stopCount + "," + repeatPosition);
        //重复位置
        intent.putExtra("stoprepetitionposition", repeatPosition);
        //结束重复时间
        intent.putExtra("stoptime", stopTime);
        //结束重复次数
        intent.putExtra("stopcount", stopCount);
        setResult(5, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is identified by its label text. Never needs an exact match; Time and Count use
        // containment because their labels may carry a parenthesised suffix.
        String text = repeatOptions[position];
        // Wraps the tapped row view directly so its radio button can be checked at once, before
        // the list redraws.
        ViewHolder holder = new ViewHolder(view);
        if (text.equals(StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Never))) {
            holder.radioButton.setChecked(true);
            checkedPositions.clear();
            checkedPositions.put(position, 0);
            adapter.notifyDataSetChanged();
        } else if (text.contains(StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Time))) {
            // An existing stop date positions the wheel on that date. Otherwise the wheel keeps
            // the day after the start that was set at build time.
            if (stopTime != null) {
                try {
                    Date date = DateUtil.parseDate(stopTime, "yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    timePicker.setDate(calendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            timePicker.show(1);
        } else if (text.contains(StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Count))) {
            if (stopCount != null && !stopCount.equals("")) {
                // Count n selects wheel index n-1, so "5" selects index 4, which displays 5.
                countPicker.setSelection(Integer.parseInt(stopCount) - 1);
            }
            countPicker.show(1);

        }
        // Row 0 is committed at once. Other rows only become pending until a picker callback
        // commits them, so the checked radio can run ahead of repeatPosition until then.
        checkedPositions.clear();
        checkedPositions.put(position, 0);
        if (position == 0) {
            repeatPosition = 0;
        } else {
            pendingPosition = position;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key pressed while a picker is showing closes that picker and is consumed, so the
        // activity is not finished underneath it. Otherwise the event goes to the default
        // handling.
        if (timePicker != null) {
            if (timePicker.isShowing()) {
                //DatePicker picker 拦截返回键事件
                timePicker.dismiss();
                return true;
            }

        }
        if (countPicker != null) {
            if (countPicker.isShowing()) {
                //选项选择器拦截返回键事件
                countPicker.dismiss();
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * 重复的适配器
     */
    private class OptionAdapter extends BaseAdapter {
        private String[] options;
        private Context context;
        private ViewHolder holder;

        public OptionAdapter(Context context, String[] options) {
            this.context = context;
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are recycled, with the holder stored as the view's tag. Every field is set
            // again on each call because a recycled view may have shown a different row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_scheduling_radiobutton_layout, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.radioButton.setButtonDrawable(resolveSkinResId(R.drawable.sche_repeat_check));
            holder.iconView.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.VISIBLE);
            // A row is checked when its position is a key in checkedPositions.
            holder.radioButton.setChecked(checkedPositions.get(position) != null);
            holder.titleText.setText(options[position]);

            return convertView;
        }
    }

    /**
     * 缓存
     */
    private class ViewHolder {
        private TextView titleText;
        private ImageView iconView;
        private RadioButton radioButton;

        public ViewHolder(View view) {
            radioButton = view.findViewById(R.id.radio_schedulingo);
            titleText = view.findViewById(R.id.tv_scheduling_evento);
            iconView = view.findViewById(R.id.img_next_scheduling);
        }
    }
}
