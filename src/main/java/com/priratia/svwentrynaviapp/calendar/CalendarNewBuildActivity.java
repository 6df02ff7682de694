/*
 * Collects a scheduled trip on one form: a title edit, and rows that each open a screen for a
 * result that comes back through onActivityResult into the fields here. showValues redraws every
 * row from those fields and enables Done only once a destination is set. save writes the fields as
 * one ContentValues row through HistoryDbManager and closes. Any edit or returned result sets
 * changed, which makes Back ask before discarding. The screen registers with SkinManager in
 * onCreate and unregisters in onDestroy, so skin switches restyle it while it lives.
 */
package com.priratia.svwentrynaviapp.calendar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.calendar.newbuild.RepeatActivity;
import com.priratia.svwentrynaviapp.calendar.newbuild.StopRepeatActivity;
import com.priratia.svwentrynaviapp.calendar.newbuild.TimeActivity;
import com.priratia.svwentrynaviapp.data.HistoryDbManager;
import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.poisendtocar.search.SearchActivity;
import com.priratia.svwentrynaviapp.skin.SkinListener;
import com.priratia.svwentrynaviapp.skin.SkinManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.DateUtil;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.widget.dialog.ConfirmDialog;

import java.util.Calendar;

/**
 * Creates a scheduled trip: title, destination, start time, repeat and stop rules. Each row opens
 * its screen for a result; Done (once a destination is set) stores the trip.
 */
public class CalendarNewBuildActivity extends Activity implements View.OnClickListener, SkinListener {

    private EditText titleEdit;
    private TextView destinationText, startText, repeatText, stopText, doneText;
    /**
     * The chosen destination; it stays null until SearchActivity returns one, and save relies on
     * Done being disabled until then.
     */
    private PoiModel poi;
    /** "yyyy-MM-dd HH:mm"; a new trip starts at the next full hour. */
    private String startTime;
    /** RepeatActivity's code (0 one-time .. 8 custom) and its custom rule "unit,interval". */
    private int repeatNum;
    private String selfDefinedData;
    /** StopRepeatActivity's row (0 never, 1 on stopTime, 2 after stopCount times). */
    private int stopNum;
    /**
     * Both start null and are shown only when stopNum selects them (1 for stopTime, 2 for
     * stopCount).
     */
    private String stopTime, stopCount;
    /**
     * Set by any title edit or returned result; Back asks for confirmation only when this is true.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_new);
        SkinManager.getInstance().addListener(this);
        titleEdit = findViewById(R.id.edt_trip_title);
        destinationText = findViewById(R.id.tv_trip_destination);
        startText = findViewById(R.id.tv_trip_starttime);
        repeatText = findViewById(R.id.tv_trip_repeat);
        stopText = findViewById(R.id.tv_trip_stoprepeat);
        doneText = findViewById(R.id.btn_button_title_next);
        for (View view : new View[]{findViewById(R.id.btn_button_title_back), doneText, destinationText, startText,
                repeatText, stopText}) {
            view.setOnClickListener(this);
        }
        // Any change to the title text counts as an unsaved change.
        titleEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                changed = true;
            }
        });
        // Next full hour: at 14:37 one hour is added (15:37) and the minutes are cleared, giving
        // 15:00. At 23:20 the add rolls into the next day at 00:00. Seconds are not cleared, but
        // the pattern drops them.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        startTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
        showValues();
        // Applies the current skin once; later switches arrive through SkinManager's callback.
        skinChange(AppPreferences.isSkinSk(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().removeListener(this);
    }

    @Override
    public void skinChange(boolean isSk) {
        // isSk is not read; resolveSkinResId asks AppPreferences itself for each of the title bar,
        // back icon and row panel.
        findViewById(R.id.button_title).setBackgroundResource(resolveSkinResId(R.drawable.bg_common_title));
        ((ImageView) findViewById(R.id.btn_button_title_back)).setImageResource(resolveSkinResId(R.drawable.btn_last));
        findViewById(R.id.ll_trip_rows).setBackgroundResource(resolveSkinResId(R.drawable.sche_background_nobutton));
    }

    /**
     * The "_sk" variant of a resource in the sk skin, when there is one.
     */
    public int resolveSkinResId(int id) {
        if (AppPreferences.isSkinSk(this)) {
            // getResourceName gives the full "package:type/name" form, so appending "_sk" looks up
            // the same drawable's variant. getIdentifier returns 0 when there is none, and then
            // the base id is kept.
            int skId = getResources().getIdentifier(getResources().getResourceName(id) + "_sk", "drawable", getPackageName());
            if (skId != 0) {
                return skId;
            }
        }
        return id;
    }

    @Override
    public void onClick(View v) {
        // One intent serves every row: each case sets the target and the extras that screen reads.
        // The number passed to startActivityForResult is the request code.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_button_title_back:
                onBackPressed();
                return;
            case R.id.btn_button_title_next:
                save();
                return;
            case R.id.tv_trip_destination:
                intent.setClass(this, SearchActivity.class);
                intent.putExtra("aboutCalendar", true);
                startActivityForResult(intent, 1);
                return;
            case R.id.tv_trip_starttime:
                intent.setClass(this, TimeActivity.class);
                intent.putExtra("starttime", startTime);
                intent.putExtra("stoptime", stopTime);
                intent.putExtra("stopNum", stopNum);
                startActivityForResult(intent, 2);
                return;
            case R.id.tv_trip_repeat:
                intent.setClass(this, RepeatActivity.class);
                intent.putExtra("time", startTime);
                intent.putExtra("selectNum", repeatNum);
                intent.putExtra("selfdefinedData", selfDefinedData);
                startActivityForResult(intent, 4);
                return;
            case R.id.tv_trip_stoprepeat:
                intent.setClass(this, StopRepeatActivity.class);
                intent.putExtra("stopcount", stopCount);
                intent.putExtra("stoptime", stopTime);
                intent.putExtra("stopRepeatNum", stopNum);
                // Only the first 10 characters, the "yyyy-MM-dd" date part of the start time, are
                // passed as StopRepeatActivity's start date.
                intent.putExtra("starttime", startTime.substring(0, 10));
                startActivityForResult(intent, 5);
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A screen closed without a result returns no data, and every field stays untouched.
        if (data == null) {
            return;
        }
        // The field is chosen by the result code each screen sets (1 destination, 2 start, 4
        // repeat, 5 stop). Any other code returns without marking a change or redrawing.
        switch (resultCode) {
            case 1:
                poi = (PoiModel) data.getSerializableExtra("poiData");
                break;
            case 2:
                startTime = data.getStringExtra("starttime");
                break;
            case 4:
                repeatNum = data.getIntExtra("repetitionNumber", 0);
                selfDefinedData = data.getStringExtra("selfdefinedData");
                break;
            case 5:
                stopNum = data.getIntExtra("stoprepetitionposition", 0);
                stopTime = data.getStringExtra("stoptime");
                stopCount = data.getStringExtra("stopcount");
                break;
            default:
                return;
        }
        changed = true;
        showValues();
    }

    private void showValues() {
        destinationText.setText(StringUtil.getString(this, R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Destination)
                + (poi == null ? "" : poi.getName() + "\n" + poi.getAddress()));
        startText.setText(StringUtil.getString(this, R.string.LANG_CREATE_NEW_TRIP_REPEAT_Beginningtime) + "\n"
                + DateUtil.formatTime(startTime, this));
        repeatText.setText(StringUtil.getString(this, R.string.LANG_CREATE_NEW_TRIP_Repeat) + "\n" + getRepeatText());
        String stop = StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Never);
        // stopNum 0, or any value other than 1 and 2, shows the "never" text. 1 shows stopTime in
        // brackets, and 2 shows stopCount.
        if (stopNum == 1) {
            stop = StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Time) + "(" + stopTime + ")";
        } else if (stopNum == 2) {
            stop = StringUtil.getString(this, R.string.LANG_STOP_REPEAT_NEVER_Count) + "(" + stopCount + ")";
        }
        stopText.setText(StringUtil.getString(this, R.string.LANG_CREATE_NEW_TRIP_REPEAT_Stoprepeatingafter) + "\n" + stop);
        // This is what keeps save from reading a null poi.
        doneText.setEnabled(poi != null);
    }

    /** The repeat rule as RepeatActivity lists it for the start date. */
    private String getRepeatText() {
        // The split fields are read by position: [1] as the month number, [2] as the day of month,
        // [3] for the week-of-month text and [4] for the weekday text.
        String[] fields = DateUtil.getTimeFields(startTime, this).split(" ");
        switch (repeatNum) {
            case 1:
                return getString(R.string.LANG_REPEAT1_daily);
            case 2:
                return getString(R.string.LANG_REPEAT1_Weekdays);
            case 3:
                return getString(R.string.LANG_REPEAT2_Weekend);
            case 4:
                return getString(R.string.LANG_REPEAT1_Weekly, DateUtil.getWeekdayText(this, fields[4]));
            case 5:
                return getString(R.string.LANG_REPEAT1_Monthly_week, DateUtil.getWeekOfMonthText(this, fields[3]),
                        DateUtil.getWeekdayText(this, fields[4]));
            case 6:
                return getString(R.string.LANG_REPEAT1_Monthly_date, Integer.parseInt(fields[2]));
            case 7:
                return getString(R.string.LANG_REPEAT1_Yearly,
                        CalendarUtil.getInstance().getMonthText(this, Integer.parseInt(fields[1])), Integer.parseInt(fields[2]));
            case 8:
                // selfDefinedData is "unit,interval"; for example "1,3" parses to type 1 (week)
                // and count 3 and reads "Every 3 weeks" through CalendarUtil.
                String[] rule = selfDefinedData.split(",");
                return CalendarUtil.getRepeatDescription(Integer.parseInt(rule[0]), Integer.parseInt(rule[1]), this);
            default:
                return getString(R.string.LANG_REPEAT2_AD_One_timetrip);
        }
    }

    private void save() {
        ContentValues trip = new ContentValues();
        // The title is trimmed, so a blank title is stored as an empty string and the list shows
        // the destination name instead.
        trip.put("title", titleEdit.getText().toString().trim());
        trip.put("name", poi.getName());
        trip.put("address", poi.getAddress());
        trip.put("latitude", poi.getLatitude());
        trip.put("longitude", poi.getLongitude());
        trip.put("startTime", startTime);
        trip.put("repeatNum", repeatNum);
        trip.put("selfDefined", selfDefinedData);
        trip.put("stopNum", stopNum);
        trip.put("stopTime", stopTime);
        trip.put("stopCount", stopCount);
        // After the insert the screen closes, and CalendarActivity reloads in onResume and shows
        // the new trip.
        HistoryDbManager.getInstance(this).insertTrip(trip);
        finish();
    }

    /** With unsaved changes, asks first; confirming discards them. */
    @Override
    public void onBackPressed() {
        // With no change the screen closes at once.
        if (!changed) {
            finish();
            return;
        }
        // Only confirming closes the screen; cancelling keeps the form and its changes.
        new ConfirmDialog(this, R.style.CommonDialog,
                StringUtil.getString(this, R.string.LANG_CREATE_NEW_TRIP_Discard),
                StringUtil.getString(this, R.string.LANG_ETM_DIALOG_CANCLE),
                StringUtil.getString(this, R.string.LANG_ETM_DIALOG_OK), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }
}
