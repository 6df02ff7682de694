/*
 * Lets the user choose how a schedule entry repeats from an eight-row single-choice list and hands
 * the choice back to the caller. The caller passes the entry's time, a stored repetition number
 * and optional custom "unit,interval" data. loadArguments builds the row labels from the time,
 * using the weekend or weekday wording for row 2, and maps the stored number onto a list position.
 * Tapping a row updates checkedPositions and selectedIndex, while the last row opens
 * RepeatDefinedActivity and onActivityResult rebuilds the list with the custom rule's text. The
 * confirm button maps the position back to a repetition number and finishes with result code 4.
 */
package com.priratia.svwentrynaviapp.calendar.newbuild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.calendar.CalendarUtil;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.DateUtil;
import com.priratia.svwentrynaviapp.util.StringUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 日程的重复
 */
public class RepeatActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Tag passed to Logger.debug when the chosen number is saved.
	 */
	private String logTag = "Dev_RepeatActivity";

	private TextView nextButton;
	private ImageView backButton;
	private ListView listView;
	private TextView titleText;
	private View titleBar;
	private BaseAdapter adapter;
	// 标识当前修改的是哪一项
	private View selectedView;
	private RelativeLayout titleLayout;
	/**
	 * Works as a set of checked list positions: the adapter only tests whether a key is present,
	 * and the value 0 is never read. Every tap or editor result clears it first, so it holds at
	 * most one key afterwards.
	 */
	private HashMap<Integer, Integer> checkedPositions;

	/**
	 * Row labels. Every array built here has eight entries with the custom row last, so
	 * options.length - 1 is the custom position.
	 */
	private String[] options;
	// 所设置的重复自定义的索引
	private int selectedIndex;
	// 从其他界面传递过来的重复值
	private int selectNum;
	// 从其他界面传递过来的自定义重复类型
	private String selfDefinedData;

	/**
	 * Custom repeat unit (0 day, 1 week, 2 month, 3 year, as getUnitText reads it), taken from the
	 * first comma-separated field of selfDefinedData.
	 */
	private int repeatUnit;
	/**
	 * Custom interval from the second field. A value of 0 makes getEveryText empty and therefore
	 * the whole repeat text empty.
	 */
	private int interval;

	private Context context;
	/**
	 * Raw "time" extra, parsed with the pattern yyyy-MM-dd HH:mm and also forwarded to the custom
	 * editor.
	 */
	private String timeValue;

	/**
	 * Space-separated fields from DateUtil.getTimeFields: field 1 goes to getMonthText, field 2 is
	 * parsed as the day number, field 3 goes to getWeekOfMonthText and field 4 to getWeekdayText.
	 */
	private String scheduleFields;
	/**
	 * The parsed entry time. isWeekend on it picks the label set and the position mapping in both
	 * loadArguments and onClick.
	 */
	private Calendar calendar;
	private Date date = null;
	private RelativeLayout reminderLayout;

	public RepeatActivity() {
		checkedPositions = new HashMap<Integer, Integer>();
		// 100 is a sentinel meaning no row was tapped and no custom result arrived; onClick then
		// returns selectNum unchanged.
		selectedIndex = 100;
		// Only defaults; parseSelfDefined or onActivityResult overwrite them before they reach any
		// label.
		repeatUnit = 1;
		interval = 0;

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repeat);
		// Set before findViews, because setStatusBarMargin there receives context.
		context = this;
		findViews();
		bindListeners();
		// Creates the adapter that showContent attaches, so these two calls must stay in this
		// order.
		loadArguments();
		showContent();

	}

	/**
	 * Reapplies the skinned resources through resolveSkinResId. findViews also calls it before any
	 * adapter exists, which is why the adapter is null-checked.
	 */
	public void refreshSkin() {
		// Looked up here rather than in findViews, and skipped when the layout has no such view.
		titleBar = findViewById(R.id.scheduling_new_title);
		if (titleBar != null) {
			titleBar.setBackgroundResource(resolveSkinResId(R.drawable.bg_common_title));
		}
		nextButton.setTextAppearance(resolveSkinResId(R.style.common_text_yellow_click)); // 皮肤
		backButton.setImageResource(resolveSkinResId(R.drawable.btn_last));

		// Rebinding makes getView reapply the skinned radio drawable on every visible row.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Needs reminderLayout already found, which findViews does before it calls this method.
		reminderLayout
		.setBackgroundResource(resolveSkinResId(R.drawable.sche_background_nobutton));

		
	}

	@Override
	public void skinChange(boolean isSk) {
		refreshSkin();
		Log.d("skin", "RepeateActivity");
	}

	private void findViews() {
		// This lookup, and those of backButton and nextButton, must come before the refreshSkin
		// call below, because refreshSkin uses all three.
		reminderLayout = findViewById(R.id.relativelayout_remind);
		backButton = findViewById(R.id.btn_button_title_back);
		titleText = findViewById(R.id.tv_button_title);
		titleLayout = findViewById(R.id.button_title);
		setStatusBarMargin(titleLayout, context);
		nextButton = findViewById(R.id.btn_button_title_next);
		listView = findViewById(R.id.lv_scheduling_new);
		refreshSkin();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Reads the extras, builds the labels, preselects the stored choice and creates the adapter.
	 */
	private void loadArguments() {
		timeValue = getIntent().getStringExtra("time");
		scheduleFields = DateUtil.getTimeFields(timeValue, this);

		calendar = Calendar.getInstance();

		// On ParseException only the stack trace is printed and calendar keeps the current time
		// from Calendar.getInstance(), so the weekend check then follows today.
		try {
			date = DateUtil.parseDate(timeValue, "yyyy-MM-dd HH:mm");
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Repetition number from the caller, 0 when absent. The mapping further down treats 0–7 as
		// fixed choices and 8 as the custom one.
		selectNum = getIntent().getIntExtra("selectNum", 0);
		// Custom rule as "unit,interval"; null or empty means there is none.
		selfDefinedData = getIntent().getStringExtra("selfdefinedData");

		Logger.debug("repeat：1", selectNum + "");

		// Below 8, the custom row gets a plain label unless custom data exists, in which case its
		// text is appended in parentheses.
		if (selectNum < 8) {
			// Entries on a weekend offer every-weekend in row 2; other entries offer every-weekday
			// there.
			if (DateUtil.isWeekend(calendar)) {
				if (selfDefinedData == null || "".equals(selfDefinedData)) {
					options = new String[] {
							StringUtil.getString(this,
									R.string.LANG_REPEAT2_AD_One_timetrip),// "新建行程默认"
							StringUtil.getString(this, R.string.LANG_REPEAT1_daily), // "每天"
							StringUtil.getString(this, R.string.LANG_REPEAT2_Weekend),// "每周末"
							String.format(StringUtil.getString(this,
									R.string.LANG_REPEAT2_Weekly), DateUtil.getWeekdayText(
									this, scheduleFields.split(" ")[4])), // "每周"
							String
									.format(StringUtil
											.getString(this,
													R.string.LANG_REPEAT2_Monthly_week),
											DateUtil.getWeekOfMonthText(this,
													scheduleFields.split(" ")[3]),
											DateUtil.getWeekdayText(this,
													scheduleFields.split(" ")[4])),
							String.format(StringUtil.getString(this,
									R.string.LANG_REPEAT2_Monthly_date), Integer
									.parseInt(scheduleFields.split(" ")[2])), // "每月"
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT2_Yearly),
									CalendarUtil.getInstance().getMonthText(this.context,
											Integer.parseInt(scheduleFields
													.split(" ")[1])), Integer
											.parseInt(scheduleFields.split(" ")[2])), // "每年"
							StringUtil.getString(this, R.string.LANG_REPEAT2_Self_defined) // 自定义
					};
				} else {
					// Requires selfDefinedData to hold two comma-separated integers;
					// parseSelfDefined throws otherwise.
					parseSelfDefined();
					options = new String[] {
							getResources().getString(
									R.string.LANG_REPEAT2_AD_One_timetrip),// "新建行程默认"
							StringUtil.getString(this, R.string.LANG_REPEAT1_daily), // "每天"
							StringUtil.getString(this, R.string.LANG_REPEAT2_Weekend),// "每周末"
							String.format(StringUtil.getString(this,
									R.string.LANG_REPEAT2_Weekly), DateUtil.getWeekdayText(
									this, scheduleFields.split(" ")[4])), // "每周"
							String
									.format(StringUtil
											.getString(this,
													R.string.LANG_REPEAT2_Monthly_week),
											DateUtil.getWeekOfMonthText(this,
													scheduleFields.split(" ")[3]),
											DateUtil.getWeekdayText(this,
													scheduleFields.split(" ")[4])),
							String.format(StringUtil.getString(this,
									R.string.LANG_REPEAT2_Monthly_date), Integer
									.parseInt(scheduleFields.split(" ")[2])), // "每月"
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT2_Yearly),
									CalendarUtil.getInstance().getMonthText(this.context,
											Integer.parseInt(scheduleFields
													.split(" ")[1])), Integer
											.parseInt(scheduleFields.split(" ")[2])), // "每年"
							StringUtil.getString(this, R.string.LANG_REMINDER_self_defined)
									+ "(" + getRepeatText(repeatUnit, interval)
									+ ")" // 自定义
					};
				}
			} else {
				if (selfDefinedData == null || "".equals(selfDefinedData)) {
					options = new String[] {
							StringUtil.getString(
									this,
									R.string.LANG_REPEAT2_AD_One_timetrip),// "新建行程默认",
							StringUtil.getString(this, R.string.LANG_REPEAT1_daily), // "每天"
							StringUtil.getString(this, R.string.LANG_REPEAT1_Weekdays), // "每周工作日"
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT1_Weekly), DateUtil.getWeekdayText(this,scheduleFields.split(" ")[4])), // "每周"
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT1_Monthly_week),DateUtil.getWeekOfMonthText(this,scheduleFields.split(" ")[3]),DateUtil.getWeekdayText(this,scheduleFields.split(" ")[4])),
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT1_Monthly_date),Integer.parseInt(scheduleFields.split(" ")[2])), // "每月"
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT1_Yearly),CalendarUtil.getInstance().getMonthText(this.context,Integer.parseInt(scheduleFields.split(" ")[1])),
									Integer.parseInt(scheduleFields.split(" ")[2])), // "每年"
							getResources().getString(R.string.LANG_REMINDER_self_defined) // 自定义
					};
				} else {

					parseSelfDefined();
					options = new String[] {
							getResources().getString(
									R.string.LANG_REPEAT2_AD_One_timetrip),// "新建行程默认"
							StringUtil.getString(this, R.string.LANG_REPEAT1_daily), // "每天"
							StringUtil.getString(this, R.string.LANG_REPEAT1_Weekdays), // "每周工作日"
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT2_Weekly), DateUtil.getWeekdayText(this,scheduleFields.split(" ")[4])), // "每周"
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT2_Monthly_week),DateUtil.getWeekOfMonthText(this,scheduleFields.split(" ")[3]),DateUtil.getWeekdayText(this,scheduleFields.split(" ")[4])),
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT2_Monthly_date),Integer.parseInt(scheduleFields.split(" ")[2])), // "每月"
							String.format(StringUtil.getString(this,R.string.LANG_REPEAT2_Yearly),CalendarUtil.getInstance().getMonthText(this.context,Integer.parseInt(scheduleFields.split(" ")[1])),
									Integer.parseInt(scheduleFields.split(" ")[2])), // "每年"
							StringUtil.getString(this, R.string.LANG_REMINDER_self_defined)
									+ "(" + getRepeatText(repeatUnit, interval)
									+ ")" // 自定义
					};
				}
			}
		}

		else if (selectNum == 8) {

			// Number 8 is the custom choice, so the data is parsed without a null check and both
			// label sets show its text.
			parseSelfDefined();

			if (DateUtil.isWeekend(calendar)) {

				options = new String[] {
						getResources().getString(
								R.string.LANG_REPEAT2_AD_One_timetrip),// "新建行程默认"
						StringUtil.getString(this, R.string.LANG_REPEAT1_daily), // "每天"
						StringUtil.getString(this, R.string.LANG_REPEAT2_Weekend),// "每周末"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Weekly), DateUtil.getWeekdayText(this,
								scheduleFields.split(" ")[4])), // "每周"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Monthly_week), DateUtil
								.getWeekOfMonthText(this, scheduleFields.split(" ")[3]), DateUtil
								.getWeekdayText(this, scheduleFields.split(" ")[4])),
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Monthly_date), Integer
								.parseInt(scheduleFields.split(" ")[2])), // "每月"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Yearly),
								CalendarUtil.getInstance().getMonthText(this.context,
										Integer.parseInt(scheduleFields
												.split(" ")[1])), Integer
										.parseInt(scheduleFields.split(" ")[2])), // "每年"
						StringUtil.getString(this, R.string.LANG_REMINDER_self_defined)
								+ "(" + getRepeatText(repeatUnit, interval)
								+ ")" // 自定义
				};
			} else {
				options = new String[] {
						getResources().getString(
								R.string.LANG_REPEAT2_AD_One_timetrip),// "新建行程默认"
						StringUtil.getString(this, R.string.LANG_REPEAT1_daily), // "每天"
						StringUtil.getString(this, R.string.LANG_REPEAT1_Weekdays), // "每周工作日"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Weekly), DateUtil.getWeekdayText(this,
								scheduleFields.split(" ")[4])), // "每周"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Monthly_week), DateUtil
								.getWeekOfMonthText(this, scheduleFields.split(" ")[3]), DateUtil
								.getWeekdayText(this, scheduleFields.split(" ")[4])),
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Monthly_date), Integer
								.parseInt(scheduleFields.split(" ")[2])), // "每月"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Yearly),
								CalendarUtil.getInstance().getMonthText(this.context,
										Integer.parseInt(scheduleFields
												.split(" ")[1])), Integer
										.parseInt(scheduleFields.split(" ")[2])), // "每年"
						StringUtil.getString(this, R.string.LANG_REMINDER_self_defined)
								+ "(" + getRepeatText(repeatUnit, interval)
								+ ")" // 自定义
				};
			}
		}

		// Maps the stored number to a list position. Numbers 2 and 3 are the weekday and weekend
		// rows, and the list shows only one of them, so numbers above the shown one move down by
		// one. Weekend: selectNum 5 gives position 4 and 2 gives 1. Weekday: 2 stays 2, 3 gives 2,
		// 8 gives 7.
		if (DateUtil.isWeekend(calendar)) {
			if (selectNum < 2) {
				checkedPositions.put(selectNum, 0);
			} else {
				checkedPositions.put(selectNum - 1, 0);
			}
		} else {
			if (selectNum < 3) {
				checkedPositions.put(selectNum, 0);
			} else {
				checkedPositions.put(selectNum - 1, 0);
			}
		}
		// Created here but attached to the list in showContent.
		adapter = new RepeatAdapter(context, options);

	}

	/**
	 * Splits selfDefinedData on commas into repeatUnit and interval. A null string, a missing
	 * second field or a non-integer field throws.
	 */
	public void parseSelfDefined() {
		// 自定义的数据为：单位,间隔
		repeatUnit = Integer.parseInt(selfDefinedData.split(",")[0]);
		interval = Integer.parseInt(selfDefinedData.split(",")[1]);
	}

	private void showContent() {
		titleText
				.setText(getResources().getString(R.string.LANG_CREATE_NEW_TRIP_Repeat));
		nextButton.setText(getResources().getString(R.string.LANG_CREATE_NEW_TRIP_OK)); // 完成
		// Attaching the adapter renders the row preselected in loadArguments as checked.
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_button_title_back:
			finish();
			break;
		case R.id.btn_button_title_next: {
			Intent intent = new Intent();
			// Returns the custom data as it stands, possibly null, even when a fixed row was
			// chosen.
			intent.putExtra("selfdefinedData", selfDefinedData);
			// No tap and no editor result, so the incoming number is echoed back.
			if (selectedIndex == 100) {
				selectedIndex = selectNum;
				intent.putExtra("repetitionNumber", selectedIndex);
			} else {

				// Inverse of the loadArguments mapping: positions after the weekend or weekday row
				// shift up by one. Weekend: position 2 becomes 3 and 7 becomes 8. Weekday:
				// position 2 stays 2 and 3 becomes 4.
				if (DateUtil.isWeekend(calendar)) {
					if (selectedIndex > 1) {
						selectedIndex++;
						intent.putExtra("repetitionNumber", selectedIndex);
					} else {
						intent.putExtra("repetitionNumber", selectedIndex);
					}
				} else {
					if (selectedIndex > 2) {
						selectedIndex++;
						intent.putExtra("repetitionNumber", selectedIndex);
					} else {
						intent.putExtra("repetitionNumber", selectedIndex);
					}
				}

			}

			Logger.debug(logTag, "save data:" + selectedIndex);

			// Result code 4 carries the choice; the back button finishes without setting any
			// result.
			setResult(4, intent);
			finish();
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Fixed rows are selected in place; the last row opens the editor instead.
		if (position != options.length - 1) {
			// Checks the tapped row's radio at once; notifyDataSetChanged then redraws every row
			// from checkedPositions, which unchecks the previous one.
			ItemHolder holder = new ItemHolder(view);
			holder.radioButton.setChecked(true);
			checkedPositions.clear();
			checkedPositions.put(position, 0);
			adapter.notifyDataSetChanged();
			// Stored as a list position; onClick converts it to a repetition number.
			selectedIndex = position;

		} else {

			// Opens the custom editor with request code 1, passing the current data under the key
			// selfdefinedNum together with the time.
			Intent intent = new Intent();
			intent.putExtra("selfdefinedNum", selfDefinedData);
			intent.putExtra("time", timeValue);
			intent.setClass(context, RepeatDefinedActivity.class);
			startActivityForResult(intent, 1);
			// Kept so onActivityResult can check this row after the editor returns. The row is
			// chosen there, so an editor cancelled without data leaves the checked row chosen.
			selectedView = view;
		}
	}

	/**
	 * Runs for any request and result code, as long as the returned intent has extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && data.getExtras() != null) {
			selfDefinedData = data.getExtras().getString("selfdefinedData");

			// 自定义的数据为：单位,间隔
			if (selfDefinedData != null && selfDefinedData.length() != 0) {
				repeatUnit = Integer.parseInt(selfDefinedData.split(",")[0]);
				interval = Integer.parseInt(selfDefinedData.split(",")[1]);

			} else {
				repeatUnit = 0;
				interval = 1;
			}
			// Rebuilds every label and always appends the custom text, since the editor has just
			// returned.
			if (DateUtil.isWeekend(calendar)) {
				options = new String[] {
						getResources().getString(
								R.string.LANG_REPEAT2_AD_One_timetrip),// "新建行程默认"
						StringUtil.getString(this, R.string.LANG_REPEAT1_daily), // "每天"
						StringUtil.getString(this, R.string.LANG_REPEAT2_Weekend),// "每周末"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Weekly), DateUtil.getWeekdayText(this,
								scheduleFields.split(" ")[4])), // "每周"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Monthly_week), DateUtil
								.getWeekOfMonthText(this, scheduleFields.split(" ")[3]), DateUtil
								.getWeekdayText(this, scheduleFields.split(" ")[4])),
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Monthly_date), Integer
								.parseInt(scheduleFields.split(" ")[2])), // "每月"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Yearly),
								CalendarUtil.getInstance().getMonthText(this.context,
										Integer.parseInt(scheduleFields
												.split(" ")[1])), Integer
										.parseInt(scheduleFields.split(" ")[2])), // "每年"
						StringUtil.getString(this, R.string.LANG_REMINDER_self_defined)
								+ "(" + getRepeatText(repeatUnit, interval)
								+ ")" // 自定义
				};
			} else {
				options = new String[] {
						getResources().getString(
								R.string.LANG_REPEAT2_AD_One_timetrip),// "新建行程默认"
						StringUtil.getString(this, R.string.LANG_REPEAT1_daily), // "每天"
						StringUtil.getString(this, R.string.LANG_REPEAT1_Weekdays), // "每周工作日"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Weekly), DateUtil.getWeekdayText(this,
								scheduleFields.split(" ")[4])), // "每周"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Monthly_week), DateUtil
								.getWeekOfMonthText(this, scheduleFields.split(" ")[3]), DateUtil
								.getWeekdayText(this, scheduleFields.split(" ")[4])),
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Monthly_date), Integer
								.parseInt(scheduleFields.split(" ")[2])), // "每月"
						String.format(StringUtil.getString(this,
								R.string.LANG_REPEAT2_Yearly),
								CalendarUtil.getInstance().getMonthText(this.context,
										Integer.parseInt(scheduleFields
												.split(" ")[1])), Integer
										.parseInt(scheduleFields.split(" ")[2])), // "每年"
						StringUtil.getString(this, R.string.LANG_REMINDER_self_defined)
								+ "(" + getRepeatText(repeatUnit, interval)
								+ ")" // 自定义
				};
			}
			// A new adapter is needed because options is a new array and the old adapter keeps a
			// reference to the previous one.
			adapter = new RepeatAdapter(context, options);
			listView.setAdapter(adapter);

			// selectedView is the custom row saved in onItemClick. Checking it sets selectedIndex
			// to 7, which onClick turns into number 8 in both the weekend and weekday cases.
			ItemHolder holder = new ItemHolder(selectedView);
			holder.radioButton.setChecked(true);
			checkedPositions.clear();
			checkedPositions.put(options.length - 1, 0);
			selectedIndex = options.length - 1;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the "every" part: 0 gives an empty string, 1 the bare every word, and any other
	 * value, negatives included, adds a space and the number, e.g. 3 gives "<every> 3".
	 */
	public String getEveryText(int interval) {
		String everyText = "";

		switch (interval) {
		case 0:
			everyText = "";
			break;
		case 1:
			everyText = StringUtil.getString(this,
					R.string.lang_REPEAT_SD_Every);
			break;
		default:
			everyText = StringUtil.getString(this, R.string.lang_REPEAT_SD_Every)
					+ " " + interval;
			break;
		}

		return everyText;
	}

	/**
	 * Uses the plural string when interval is greater than 1 and the singular one otherwise. Units
	 * outside 0–3 match no case and return an empty string.
	 */
	public String getUnitText(int repeatUnit, int interval) {
		String unitText = "";
		switch (repeatUnit) {
		case 0:
			if (interval > 1) {
				unitText = StringUtil.getString(this, R.string.LANG_FREQUENCY_days);
			} else {
				unitText = StringUtil.getString(this,
						R.string.lang_BEGINTIME_DAY_LetterD);
			}
			break;
		case 1:
			if (interval > 1) {
				unitText = StringUtil.getString(this, R.string.LANG_FREQUENCY_weeks);
			} else {
				unitText = StringUtil.getString(this, R.string.lang_FREQUENCY_weeks);
			}
			break;
		case 2:
			if (interval > 1) {
				unitText = StringUtil.getString(this, R.string.lang_BEGINTIME_GEMONTHs);
			} else {
				unitText = StringUtil.getString(this, R.string.lang_BEGINTIME_GEMONTH);
			}
			break;
		case 3:
			if (interval > 1) {
				unitText = StringUtil.getString(this, R.string.LANG_FREQUENCY_years);
			} else {
				unitText = StringUtil.getString(this, R.string.lang_FREQUENCY_year);
			}
			break;
		}

		return unitText;
	}

	/**
	 * Returns an empty string if either part is empty, so interval 0 or an unknown unit leaves the
	 * custom row showing empty parentheses.
	 */
	public String getRepeatText(int repeatUnit, int interval) {
		// repeatUnit：0-天；1-周；2-月；3-年

		String repeatText = "";
		String everyText = getEveryText(interval);
		String unitText = getUnitText(repeatUnit, interval);

		if (!everyText.equals("") && !unitText.equals("")) {
			// Languages without word spacing drop the space only for interval 1. Example: unit 2
			// with interval 3 gives the every text with 3, a space, then the plural month text.
			if (!StringUtil.isWordSpacedLanguage(this) && interval == 1) {
				repeatText = everyText + unitText;
			} else {
				repeatText = everyText + " " + unitText;
			}
		}
		return repeatText;
	}

	/**
	 * Shows a fixed label array. Each row's check state comes from the activity's
	 * checkedPositions, and the last row's look comes from selfDefinedData.
	 */
	private class RepeatAdapter extends BaseAdapter {
		private String[] items;
		private Context context;
		/**
		 * Reassigned on each getView call and valid only during that call.
		 */
		private ItemHolder holder;

		public RepeatAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			// Recycled rows carry their holder as the view tag, so the lookups run only once per
			// inflated view.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_scheduling_radiobutton_layout, null);
				holder = new ItemHolder(view);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}

			// Set on every bind so a skin change shows after notifyDataSetChanged.
			holder.radioButton
					.setButtonDrawable(resolveSkinResId(R.drawable.sche_repeat_check));

			// 最后一项在没有自定义数据时显示箭头而不显示单选按钮
			if (position == items.length - 1
					&& (selfDefinedData == null || "".equals(selfDefinedData))) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.radioButton.setVisibility(View.GONE);
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.radioButton.setVisibility(View.VISIBLE);
			}

			// Every bind resets the check state, so a recycled view never keeps a stale check.
			holder.radioButton.setChecked(checkedPositions.get(position) != null);
			holder.textView.setText(items[position]);

			return view;
		}

	}

	/**
	 * Finds a row's radio button, label and arrow. The adapter uses it, and so do onItemClick and
	 * onActivityResult to check a tapped row directly.
	 */
	private class ItemHolder {
		private RadioButton radioButton;
		private TextView textView;
		private ImageView imageView;

		public ItemHolder(View view) {
			radioButton = view.findViewById(R.id.radio_schedulingo);
			textView = view.findViewById(R.id.tv_scheduling_evento);
			imageView = view.findViewById(R.id.img_next_scheduling);
		}
	}

}
