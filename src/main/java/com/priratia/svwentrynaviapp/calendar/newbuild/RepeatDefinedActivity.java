/*
 * Lets the user define a custom repeat interval for a calendar entry: a count typed into a numeric
 * field plus a unit (day, week, month or year) picked from a dialog. It starts from an incoming
 * "type,count" extra, or one day when that extra is absent, and keeps repeatType and repeatCount
 * as shared state. The text watcher and the dialog clicks both write that state and refresh the
 * unit label and description from it. Confirming returns "type,count" under "selfdefinedData" with
 * result code 1, and a count of zero is refused with a toast. Skin changes re-apply themed
 * resources to the screen and to an open dialog.
 */
package com.priratia.svwentrynaviapp.calendar.newbuild;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.calendar.CalendarUtil;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.DateUtil;
import com.priratia.svwentrynaviapp.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatDefinedActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String logTag = "Jdoe_RepeatDefinedActivity";
    /**
     * Holds the raw "type,count" extra; the default "1" is only what the first log line prints
     * before loadIntentData overwrites it.
     */
    private String selfDefinedNum = "1";
    private String selfDefinedData;
    private String formattedTime;
    private LinearLayout rootLayout;
    private View titleLayout;
    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private TextView nextButton;
    private TextView contentText;
    private TextView defaultUnitText;
    private EditText numberInput;
    private TextView unitText;
    private RelativeLayout frequencyLayout;
    private ImageView dayCheck;
    private ImageView weekCheck;
    private ImageView monthCheck;
    private ImageView yearCheck;
    private RelativeLayout dayLayout;
    private RelativeLayout weekLayout;
    private RelativeLayout monthLayout;
    private RelativeLayout yearLayout;
    private AlertDialog repeatDialog;
    /**
     * Count the user typed; it falls back to 1 when the field is not numeric.
     */
    private int repeatCount = 1;
    /**
     * Unit code shared by every method here: 0 day, 1 week, 2 month, 3 year.
     */
    private int repeatType = 0;
    private LinearLayout repeatLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be found before listeners are bound, and the listener must be
        // bound before loadIntentData fills the number field, so that filling it runs the text
        // watcher with the loaded repeatType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_defined);
        context = this;
        initViews();
        bindListeners();
        loadIntentData();
        initTexts();
        showKeyboardDelayed();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.linearlayout_self);
        backButton = findViewById(R.id.btn_button_title_back);
        titleText = findViewById(R.id.tv_button_title);
        nextButton = findViewById(R.id.btn_button_title_next);
        defaultUnitText = findViewById(R.id.tv_selfdefined_defunit);
        numberInput = findViewById(R.id.edt_selfdefined_num);
        unitText = findViewById(R.id.tv_selfdefined_unit);
        frequencyLayout = findViewById(R.id.ll_selfdefined_frequency);
        contentText = findViewById(R.id.tv_selfdefined_content);
        titleBar = findViewById(R.id.button_title);
        setStatusBarMargin(titleBar, context);
        // Runs while the dialog is still null, so only the screen views are themed here.
        applySkin();
    }

    public void applySkin() {
        titleLayout = findViewById(R.id.ll_selfdefined_title);
        if (titleLayout != null) {
            titleLayout.setBackgroundResource(resolveSkinResId(R.drawable.bg_common_title));
        }
        backButton.setImageResource(resolveSkinResId(R.drawable.btn_last));
        nextButton.setTextAppearance(resolveSkinResId(R.style.common_text_yellow_click));
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(resolveSkinResId(R.drawable.sche_background_nobutton));
        }
        // Re-themes the dialog only while it is visible; a closed dialog is rebuilt and themed
        // afresh in showRepeatDialog.
        if (repeatDialog != null && repeatDialog.isShowing()) {
            if (repeatLayout != null) {
                repeatLayout.setBackgroundResource(resolveSkinResId(R.drawable.sche_repeat_self_choice));
                updateCheckedIcon(defaultUnitText.getText().toString());
            }
        }
    }

    @Override
    public void skinChange(boolean isSk) {
        applySkin();
        Log.d("skin", "RepeateDefindActivity");
    }


    private void bindListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        frequencyLayout.setOnClickListener(this);
        numberInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit re-derives repeatCount from the field, so the confirm button always sends
            // what is shown.
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Text that is not numeric disables confirmation and resets the count to 1
                    // until a number is typed again.
                    if (!StringUtil.isNumeric(s.toString())) {
                        repeatCount = 1;
                        nextButton.setTextColor(getResources().getColor(R.color.colorGrey6));
                        nextButton.setEnabled(false);
                        contentText.setText("");
                    } else {
                        // Typing "0" still enables the button; the zero count is rejected later,
                        // in onClick.
                        repeatCount = Integer.parseInt(s.toString());
                        nextButton.setEnabled(true);
                        nextButton.setTextAppearance(resolveSkinResId(R.style.common_text_yellow_click));
                        // Unit and description use the current repeatType, so typing 3 while week
                        // is selected gives the three-week wording.
                        unitText.setText(CalendarUtil.getUnitText(repeatType, repeatCount, RepeatDefinedActivity.this));
                        contentText.setText(CalendarUtil.getRepeatDescription(repeatType, repeatCount, RepeatDefinedActivity.this));
                    }
                }
            }
        });
    }


    private void loadIntentData() {
        Logger.log(logTag, "selefRepeatNum" + selfDefinedNum);
        // The start time is formatted but not read again by any method here.
        String time = getIntent().getStringExtra("time");
        formattedTime = DateUtil.formatTime(time,this);
        selfDefinedNum = getIntent().getStringExtra("selfdefinedNum");
        Logger.log(logTag, "selefRepeatNum" + selfDefinedNum);
        // With no extra, the screen starts at one day; setting the text to "1" also runs the
        // watcher, which leaves repeatCount at 1.
        if (selfDefinedNum == null || "".equals(selfDefinedNum)) {
            repeatCount = 1;
            repeatType = 0;
            defaultUnitText.setText(StringUtil.getString(this, R.string.LANG_FREQUENCY_day));
            numberInput.setText("1");
            numberInput.setSelection(numberInput.getText().length());
            unitText.setText(StringUtil.getString(this, R.string.LANG_FREQUENCY_day));
            contentText.setText(CalendarUtil.getRepeatDescription(repeatType, repeatCount, this));
        } else {
            // Format is "type,count"
            repeatType = Integer.parseInt(selfDefinedNum.split(",")[0]);
            // For example "1,3" gives repeatType 1 (week) and repeatCount 3. repeatType is
            // assigned before setText so the watcher that setText triggers builds week texts.
            repeatCount = Integer.parseInt(selfDefinedNum.split(",")[1]);
            numberInput.setText(repeatCount + "");
            // Places the cursor after the last digit so typing appends to the number.
            numberInput.setSelection(numberInput.getText().length());
            unitText.setText(CalendarUtil.getUnitText(repeatType, repeatCount, this));
            defaultUnitText.setText(getRepeatUnitName(repeatType));
            contentText.setText(CalendarUtil.getRepeatDescription(repeatType, repeatCount, this));
        }
    }

    public String getRepeatUnitName(int repeatType) {
        // Any code outside 0 to 3 leaves the label empty.
        String name = "";
        switch (repeatType) {
            case 0:
                name = StringUtil.getString(this, R.string.lang_BEGINTIME_DAY_LetterD);
                break;
            case 1:
                name = StringUtil.getString(this, R.string.lang_FREQUENCY_weeks);
                break;
            case 2:
                name = StringUtil.getString(this, R.string.lang_single_BEGINTIME_GEMONTH);
                break;
            case 3:
                name = StringUtil.getString(this, R.string.lang_FREQUENCY_year);
                break;
        }
        return name;
    }

    private void initTexts() {
        titleText.setText(StringUtil.getString(this, R.string.LANG_REPEAT_SD_Headline));
        nextButton.setText(StringUtil.getString(this, R.string.LANG_REPEAT_SD_OK));
        // Only digits can be typed, with no sign or decimal point.
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Handles the title buttons, the frequency row, and the four unit rows inside the dialog,
     * which register this same listener in showRepeatDialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_button_title_next:
                Logger.log(logTag, "data:" + selfDefinedData);
                Intent intent = new Intent();
                // The extra is not written and the screen stays open, so the user must enter a
                // count above zero.
                if (repeatCount == 0) {
                    StringUtil.showToast(context, StringUtil.getString(this, R.string.LANG_SETTINHG_TIME_AGIN));
                    return;
                } else {
                    // Same "type,count" layout that loadIntentData parses, e.g. month every 6
                    // gives "2,6".
                    selfDefinedData = repeatType + "," + repeatCount;
                    intent.putExtra("selfdefinedData", selfDefinedData);
                    setResult(1, intent);
                    finish();
                    return;
                }
            case R.id.btn_button_title_back:
                finish();
                return;
            case R.id.ll_selfdefined_frequency:
                showRepeatDialog();
                return;
            // Each unit row records its code, marks its icon and then refreshes the texts, which
            // also closes the dialog.
            case R.id.ll_selfdefined_day:
                repeatType = 0;
                updateCheckedIcon(StringUtil.getString(this, R.string.LANG_FREQUENCY_day));
                refreshRepeatInfo(repeatType);
                return;
            case R.id.ll_selfdefined_week:
                repeatType = 1;
                updateCheckedIcon(StringUtil.getString(this, R.string.LANG_FREQUENCY_week));
                refreshRepeatInfo(repeatType);
                return;
            case R.id.ll_selfdefined_month:
                repeatType = 2;
                refreshRepeatInfo(repeatType);
                updateCheckedIcon(StringUtil.getString(this, R.string.LANG_FREQUENCY_month));
                return;
            case R.id.ll_selfdefined_year:
                repeatType = 3;
                refreshRepeatInfo(repeatType);
                updateCheckedIcon(StringUtil.getString(this, R.string.LANG_FREQUENCY_year));
                return;
            default:
                return;
        }
    }

    private void showRepeatDialog() {
        if (repeatDialog != null) {
            repeatDialog = null;
        }
        // A new dialog is built on every open, so the view fields below always point at the latest
        // dialog's views.
        repeatDialog = new AlertDialog.Builder(context).create();
        // A plain ColorDrawable is transparent, so only the layout's own themed background shows.
        repeatDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // show() comes before setContentView so that the custom layout replaces the AlertDialog's
        // default content instead of being replaced by it when the dialog is first shown.
        repeatDialog.show();
        Window dialogWin = repeatDialog.getWindow();
        dialogWin.setContentView(R.layout.dialog_selfdefined_layout);
        repeatLayout = dialogWin.findViewById(R.id.linearlayout_repeatedefind);
        repeatLayout.setBackgroundResource(resolveSkinResId(R.drawable.sche_repeat_self_choice));
        dayLayout = dialogWin.findViewById(R.id.ll_selfdefined_day);
        dayCheck = dialogWin.findViewById(R.id.img_selfdefined_day);
        weekLayout = dialogWin.findViewById(R.id.ll_selfdefined_week);
        weekCheck = dialogWin.findViewById(R.id.img_selfdefined_week);
        monthLayout = dialogWin.findViewById(R.id.ll_selfdefined_month);
        monthCheck = dialogWin.findViewById(R.id.img_selfdefined_month);
        yearLayout = dialogWin.findViewById(R.id.ll_selfdefined_year);
        yearCheck = dialogWin.findViewById(R.id.img_selfdefined_year);
        // Marks the unit currently shown on the screen as the checked row.
        updateCheckedIcon(defaultUnitText.getText().toString());
        dayLayout.setOnClickListener(this);
        weekLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
    }


    /**
     * Matches the text against the localized week, month and year strings; any other text,
     * including the day string, marks the day row. Only the matched icon is set, and the other
     * icons keep their layout image.
     */
    private void updateCheckedIcon(String unit) {
        if (unit.equals(StringUtil.getString(this, R.string.LANG_FREQUENCY_week))) {
            weekCheck.setImageResource(resolveSkinResId(R.drawable.sche_repeat_choice_yes));
        } else if (unit.equals(StringUtil.getString(this, R.string.LANG_FREQUENCY_month))) {
            monthCheck.setImageResource(resolveSkinResId(R.drawable.sche_repeat_choice_yes));
        } else if (unit.equals(StringUtil.getString(this, R.string.LANG_FREQUENCY_year))) {
            yearCheck.setImageResource(resolveSkinResId(R.drawable.sche_repeat_choice_yes));
        } else {
            dayCheck.setImageResource(resolveSkinResId(R.drawable.sche_repeat_choice_yes));
        }
    }

    public void showKeyboardDelayed() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) numberInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(numberInput, 0);
                }
                // Cancelling inside the task stops the timer after its single run.
                timer.cancel();
            }
        };
        // The 100 ms delay lets the window come up before the keyboard is requested, because the
        // input is not yet shown during onCreate. The task runs on the Timer's own thread, which
        // ends after it.
        timer.schedule(task, 100);
    }


    private void refreshRepeatInfo(int type) {
        // Picking a unit ends the dialog, so one tap both selects and closes.
        if (repeatDialog != null && repeatDialog.isShowing()) {
            repeatDialog.dismiss();
        }
        // An empty field leaves the description as it was, while the unit texts below are always
        // updated.
        if (!numberInput.getText().toString().equals("")) {
            contentText.setText(CalendarUtil.getRepeatDescription(type, repeatCount, this));
        }
        unitText.setText(CalendarUtil.getUnitText(type, repeatCount, this));
        // This label is what updateCheckedIcon reads to mark a row the next time the dialog opens.
        defaultUnitText.setText(getRepeatUnitName(type));
    }

}
