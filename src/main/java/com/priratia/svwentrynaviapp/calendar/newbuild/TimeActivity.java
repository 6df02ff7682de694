/*
 * Shows a full-screen wheel for choosing a repeating entry's start date and time, checks the
 * choice, and hands it back with result code 2. initData parses the start time extra into the
 * calendar that seeds the wheel, and buildPicker builds the wheel with its own title bar. The
 * title bar's OK submits the wheel and runs confirmStartTime. A start is accepted only if it lies
 * in the future and, when stopNum is 1 with a stop date set, its day is no later than that date.
 */
package com.priratia.svwentrynaviapp.calendar.newbuild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.calendar.CalendarUtil;
import com.priratia.svwentrynaviapp.calendar.wheelviewjar.listener.OnCustomLayoutListener;
import com.priratia.svwentrynaviapp.calendar.wheelviewjar.TimePicker;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.DateUtil;
import com.priratia.svwentrynaviapp.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private LinearLayout timeLayout;
    private TimePicker pickerView;
    private String tag = "Wanglb_TimeActivity";
    /**
     * Seeds the wheel's initial position. It stays at the current moment if the start time cannot
     * be parsed.
     */
    private Calendar calendar = null;
    /**
     * Uses the yyyy-MM-dd HH:mm format, both as read from the extras and as written back by
     * formatDate.
     */
    private String startTime;
    private String stopTime = null;
    /**
     * Stop mode from the caller. Only the value 1 makes the stop date constrain the start.
     */
    private int stopNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        context = this;
        // Must run before initPicker because buildPicker reads calendar.
        initData();
        initPicker();
    }


    /**
     * 初始化数据
     */
    public void initData() {
        try {
            timeLayout = findViewById(R.id.linearlayout_time);
            calendar = Calendar.getInstance();
            startTime = getIntent().getStringExtra("starttime");//开始时间
            stopTime = getIntent().getStringExtra("stoptime");//重复结束时间
            stopNum = getIntent().getIntExtra("stopNum", 0);
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTime);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件 时间段滚轮
     */
    public void initPicker() {
        // Each call builds a new picker and shows it, which is how skinChange restyles the screen.
        buildPicker();
        pickerView.show(0);
    }

    @Override
    public void skinChange(boolean isSk) {
        initPicker();
        Log.d("skin", "TimeActivity");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_button_title_back://返回时间选择界面
                finish();
                break;
            case R.id.btn_button_title_next:
                // Requires the start to lie in the future and its dayMillis value to be no later
                // than the stop date. Unlike confirmStartTime, this checks the stop date whatever
                // stopNum is, and an empty stop time leaves lStopTime at 0.
                long lStopTime = 0;
                try {
                    long lStartTime = DateUtil.parseMillis(startTime, "yyyy-MM-dd HH:mm");
                    if (stopTime != null && !stopTime.equals("")){
                        lStopTime = DateUtil.parseMillis(stopTime, "yyyy-MM-dd");
                    }else{
                        lStopTime = 0;
                    }
                    if (lStartTime > System.currentTimeMillis()) {
                        //开始日期不晚于结束重复日期
                        if (CalendarUtil.getInstance().dayMillis(lStartTime) <= lStopTime){
                            Intent intent = new Intent();
                            intent.putExtra("starttime",startTime);
                            setResult(2,intent);
                            finish();
                        }else{
                            StringUtil.showToast(context, StringUtil.getString(this, R.string.LANG_SETTINHG_TIME_AGIN));
                        }
                    }else{
                        StringUtil.showToast(context, StringUtil.getString(this, R.string.LANG_SETTINHG_TIME_AGIN));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 对开始时间进行检查
     */
    public void confirmStartTime() {
        try {
            long lStartTime = DateUtil.parseMillis(startTime, "yyyy-MM-dd HH:mm");
            // The stop date constrains the start only when stopNum is 1 and a stop date exists.
            // With stopNum 0 or 2, any future start goes straight to returnStartTime.
            if (stopNum == 1 && stopTime != null && !stopTime.equals("")) {//Time
                long lStopTime = DateUtil.parseMillis(stopTime, "yyyy-MM-dd");
                // Compares the dayMillis value of the start against the stop date, which is parsed
                // with a date-only pattern.
                if (CalendarUtil.getInstance().dayMillis(lStartTime) <= lStopTime) {
                    returnStartTime(lStartTime);
                } else {
                    StringUtil.showToast(context, StringUtil.getString(this, R.string.LANG_SETTINHG_TIME_AGIN));
                }
            } else {
                returnStartTime(lStartTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void returnStartTime(long startMillis) {
        // The start must be strictly later than now. Otherwise a toast asks for a new time and the
        // screen stays open.
        if (startMillis > System.currentTimeMillis()) {
            Intent intent = new Intent();
            intent.putExtra("starttime", startTime);
            setResult(2, intent);
            finish();
        } else {
            StringUtil.showToast(context, StringUtil.getString(this, R.string.LANG_SETTINHG_TIME_AGIN));
        }
    }

    /**
     * 时间选择器
     **/
    private void buildPicker() {
        //时间选择器 ，自定义布局
        Calendar startDate = Calendar.getInstance();
        // The wheel range runs from January 1 three years before the current year to December 31
        // ten years after it.
        startDate.set(Integer.parseInt(CalendarUtil.currentYear()) - 3, Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(Integer.parseInt(CalendarUtil.currentYear()) + 10, Calendar.DECEMBER, 31);
        pickerView = new TimePicker.TimePickerBuilder(this, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Logger.log(tag, "return time" + formatDate(date));
                // Only records the choice; checking happens in confirmStartTime.
                startTime = formatDate(date);
            }
        }).setCyclic(false)
                .setUnselectedTextColor(context.getResources().getColor(R.color.colorGrey7))
                .setDate(calendar)
                .setType(TimePicker.PickerType.YEAR_MONTH_DAY_HOUR_MIN)
                .setSelectedTextColor(context.getResources().getColor(resolveColor(R.color.colorYellowN)))
                .setRange(startDate, endDate)
                .setItemSpacing(1)
                .setLayout(R.layout.pickerview_custom_time, new OnCustomLayoutListener() {
                    @Override
                    public void onCustomLayout(View v) {
                        ImageView backImage = v.findViewById(R.id.btn_button_title_back);
                        TextView titleText = v.findViewById(R.id.tv_button_title);
                        TextView nextText = v.findViewById(R.id.btn_button_title_next);
                        nextText.setTextAppearance(resolveSkinResId(R.style.common_text_yellow_click));
                        backImage.setImageResource(resolveSkinResId(R.drawable.btn_last));
                        titleText.setText(StringUtil.getString(context, R.string.LANG_CREATE_NEW_TRIP_REPEAT_Beginningtime));
                        nextText.setText(StringUtil.getString(context, R.string.LANG_CREATE_NEW_TRIP_OK));
                        RelativeLayout titleLayout = v.findViewById(R.id.button_title);
                        setStatusBarMargin(titleLayout, context);
                        nextText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //确定
                                pickerView.submit();
                                confirmStartTime();
                            }
                        });
                        backImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //取消
                                finish();
                            }
                        });
                    }
                }).setOutSideCancelable(false)
                .setDialog(false)
                .setTextSize(20).build();
        pickerView.setCancelable(false);
    }

    private String formatDate(Date date) {
        //年月日 时分
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return dateFormat.format(date);
    }
}
