/*
 * Exercises scheduled trips: opening the list from home, the new-trip screen, and the destination,
 * start time, repeat and stop-repeat screens it opens. It also checks saving to the
 * HistoryDbManager trip table, including after the database is opened again. historyPoi writes a
 * POI into the search history, so a search started from the new-trip screen can choose it. shown
 * joins every visible text with |, so one contains check covers the whole screen. Dates are worked
 * out from the clock at run time.
 */
package com.priratia.svwentrynaviapp.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.priratia.svwentrynaviapp.Phone;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.svwentrynaviapp.calendar.newbuild.RepeatActivity;
import com.priratia.svwentrynaviapp.calendar.newbuild.RepeatDefinedActivity;
import com.priratia.svwentrynaviapp.calendar.newbuild.StopRepeatActivity;
import com.priratia.svwentrynaviapp.calendar.newbuild.TimeActivity;
import com.priratia.svwentrynaviapp.data.HistoryDbManager;
import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.data.model.SearchHistoryItem;
import com.priratia.svwentrynaviapp.poisendtocar.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Scheduled trips: the list, the new-trip screen and the screens it opens, the trip table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {
    /**
     * Read once when the class loads and used to check the year the wheel reaches.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    private String shown() {
        return String.join("|", phone.texts());
    }

    private Activity newTrip() {
        return phone.start(CalendarNewBuildActivity.class, null);
    }

    /** A POI in the search history, as a search from the calendar shows it. */
    private void historyPoi(String name, String address) {
        // The POI id is set to its name, and the entry is stamped with the current time.
        PoiModel poi = new PoiModel();
        poi.setPoiId(name);
        poi.setName(name);
        poi.setAddress(address);
        SearchHistoryItem item = new SearchHistoryItem();
        item.setSearchType(1);
        item.setTime(System.currentTimeMillis());
        item.setPoiModel(poi);
        HistoryDbManager.getInstance(phone.app).insert(item, "SearchHistoryTable");
    }

    @Test
    public void homeOpensTheListAndItsNewButton() {
        phone.start(MainActivity.class, null);
        phone.click(R.id.btn_homedesktop_trip);
        assertTrue(phone.top() instanceof CalendarActivity);
        assertTrue(shown().contains("No scheduled trips yet."));
        phone.click(R.id.btn_calendar_new);
        assertTrue(phone.top() instanceof CalendarNewBuildActivity);
    }

    @Test
    public void destinationComesFromTheSearch() {
        historyPoi("Harbour Cafe", "1 Quay Road");
        newTrip();
        // Next stays disabled until a destination is chosen.
        assertFalse(phone.find(R.id.btn_button_title_next).isEnabled());
        phone.click(R.id.tv_trip_destination);
        assertTrue(phone.top() instanceof SearchActivity);
        // btn_asaddress on the search screen takes the history POI back to the new trip. The
        // destination line then shows its name and address on two lines.
        phone.click(R.id.btn_asaddress);
        assertTrue(phone.top() instanceof CalendarNewBuildActivity);
        assertTrue(shown().contains("Destination: Harbour Cafe\n1 Quay Road"));
        assertTrue(phone.find(R.id.btn_button_title_next).isEnabled());
    }

    @Test
    public void startTimeIsPickedOnTheWheelsWithinTheRange() {
        newTrip();
        phone.click(R.id.tv_trip_starttime);
        assertTrue(phone.top() instanceof TimeActivity);
        // A drag of -5000 on wheel 1 reaches its last year, YEAR + 10, which is accepted. A drag
        // of +5000 reaches the other end, which is refused with a toast and keeps TimeActivity
        // open.
        phone.drag(R.id.picker_wheel1, -5000);
        phone.click(R.id.btn_button_title_next);
        // The year wheel ends ten years ahead.
        assertTrue(phone.top() instanceof CalendarNewBuildActivity);
        assertTrue(shown().contains((YEAR + 10) + ","));
        phone.click(R.id.tv_trip_starttime);
        phone.drag(R.id.picker_wheel1, 5000);
        phone.click(R.id.btn_button_title_next);
        assertTrue(phone.top() instanceof TimeActivity);
        assertEquals("This time cannot be used. Please set it again.", phone.lastToast());

        // Wheels left as they are give back the time they opened on.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(next.getTime());
        Activity picker = phone.start(TimeActivity.class, new Intent().putExtra("starttime", time));
        phone.click(R.id.btn_button_title_next);
        assertEquals(time, shadowOf(picker).getResultIntent().getStringExtra("starttime"));
    }

    @Test
    public void repeatRuleFromTheListOrCustom() {
        newTrip();
        phone.click(R.id.tv_trip_repeat);
        // Row 3 gives a weekly rule. Row 7 opens the custom editor, and leaving it with back and
        // then pressing OK keeps the weekly row.
        phone.item(R.id.lv_scheduling_new, 3);
        phone.click(R.id.btn_button_title_next);
        assertTrue(shown().contains("Repeat\nEvery week on "));
        // The custom editor left without data: OK keeps the checked row.
        phone.click(R.id.tv_trip_repeat);
        phone.item(R.id.lv_scheduling_new, 7);
        phone.click(R.id.btn_button_title_back);
        phone.click(R.id.btn_button_title_next);
        assertTrue(shown().contains("Repeat\nEvery week on "));
        phone.click(R.id.tv_trip_repeat);
        phone.item(R.id.lv_scheduling_new, 7);
        assertTrue(phone.top() instanceof RepeatDefinedActivity);
        // A count of 0 is refused. With 3 and the week unit, row 7 reads Custom(Every 3 weeks),
        // and OK brings that text back to the trip.
        phone.text(R.id.edt_selfdefined_num, "0");
        phone.click(R.id.btn_button_title_next);
        assertTrue(phone.top() instanceof RepeatDefinedActivity);
        assertTrue(phone.lastToast().startsWith("This time"));
        phone.text(R.id.edt_selfdefined_num, "3");
        phone.click(R.id.ll_selfdefined_frequency);
        phone.click(R.id.ll_selfdefined_week);
        assertTrue(shown().contains("Every 3 weeks"));
        phone.click(R.id.btn_button_title_next);
        assertEquals("Custom(Every 3 weeks)", ((ListView) phone.find(R.id.lv_scheduling_new)).getAdapter().getItem(7));
        phone.click(R.id.btn_button_title_next);
        assertTrue(shown().contains("Repeat\nEvery 3 weeks"));
        // The examples pin the wording: (0, 1) gives Every day, (2, 2) gives Every 2 months, and a
        // second argument of 0 gives an empty string.
        assertEquals("Every day", CalendarUtil.getRepeatDescription(0, 1, phone.app));
        assertEquals("Every 2 months", CalendarUtil.getRepeatDescription(2, 2, phone.app));
        assertEquals("", CalendarUtil.getRepeatDescription(1, 0, phone.app));
    }

    /** Codes 0-8 against the rows: "every weekend" (3) or "every weekday" (2) takes row 2. */
    @Test
    public void repeatCodesMapToTheRowsOfTheDay() {
        // time (Saturday / Monday), code in, its row, row tapped (-1: none), code out
        String[][] cases = {{"2027-03-13 10:00", "3", "2", "4", "5"}, {"2027-03-15 10:00", "4", "3", "2", "2"},
                {"2027-03-15 10:00", "6", "5", "-1", "6"}};
        // Traced from the table: code 3 on a Saturday checks row 2, and tapping row 4 gives code
        // 5. Code 4 on a Monday checks row 3, and tapping row 2 gives 2. Code 6 checks row 5 and
        // comes back unchanged.
        for (String[] c : cases) {
            Activity repeat = phone.start(RepeatActivity.class, new Intent().putExtra("time", c[0])
                    .putExtra("selectNum", Integer.parseInt(c[1])));
            // The short run lets the list build its rows, so getChildAt finds the checked radio
            // button.
            phone.run(0.1);
            ListView list = repeat.findViewById(R.id.lv_scheduling_new);
            int row = Integer.parseInt(c[2]);
            assertTrue(((RadioButton) list.getChildAt(row).findViewById(R.id.radio_schedulingo)).isChecked());
            if (!c[3].equals("-1")) {
                phone.item(R.id.lv_scheduling_new, Integer.parseInt(c[3]));
            }
            phone.click(R.id.btn_button_title_next);
            assertEquals(4, shadowOf(repeat).getResultCode());
            assertEquals(Integer.parseInt(c[4]), shadowOf(repeat).getResultIntent().getIntExtra("repetitionNumber", -1));
        }
    }

    @Test
    public void stopRuleNeverDateOrCount() {
        newTrip();
        phone.click(R.id.tv_trip_stoprepeat);
        // Row 2 is the count. After the wheel is dragged, the number in "Number of times(n)" is
        // pulled out with a regex and must be above 1.
        phone.item(R.id.lv_scheduling_stoprepeat, 2);
        phone.drag(R.id.picker_wheel1, -200);
        phone.click(R.id.btnSubmit);
        phone.click(R.id.btn_button_title_next);
        String count = shown().replaceAll("(?s).*End repeat\nNumber of times\\((\\d+)\\).*", "$1");
        assertTrue(Integer.parseInt(count) > 1);
        // The date wheel opens on the day after the start; a date before the start is refused.
        phone.click(R.id.tv_trip_stoprepeat);
        phone.item(R.id.lv_scheduling_stoprepeat, 1);
        phone.click(R.id.btnSubmit);
        phone.click(R.id.btn_button_title_next);
        // The expected end date is now plus one hour plus one day. Close to midnight, the extra
        // hour moves it one day further.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.HOUR_OF_DAY, 1);
        day.add(Calendar.DATE, 1);
        assertTrue(shown().contains("End date(" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + ")"));
        phone.click(R.id.tv_trip_stoprepeat);
        phone.item(R.id.lv_scheduling_stoprepeat, 1);
        // Dragging the date wheel by 300 reaches a date the screen refuses, so StopRepeatActivity
        // stays open with a toast. Row 0 then gives Never.
        phone.drag(R.id.picker_wheel1, 300);
        phone.click(R.id.btnSubmit);
        phone.click(R.id.btn_button_title_next);
        assertTrue(phone.top() instanceof StopRepeatActivity);
        assertTrue(phone.lastToast().startsWith("This time"));
        phone.item(R.id.lv_scheduling_stoprepeat, 0);
        phone.click(R.id.btn_button_title_next);
        assertTrue(shown().contains("End repeat\nNever"));
    }

    @Test
    public void saveListsTheTripAlsoAfterARestart() {
        historyPoi("Office", "2 Main Street");
        phone.start(CalendarActivity.class, null);
        phone.click(R.id.btn_calendar_new);
        phone.text(R.id.edt_trip_title, "Work");
        // Back with an unsaved title asks first. Cancel stays on the new trip, confirm throws it
        // away, and the list stays empty.
        phone.back();
        phone.click(R.id.btn_common_dialog_cancel);
        assertTrue(phone.top() instanceof CalendarNewBuildActivity);
        phone.back();
        phone.click(R.id.btn_common_dialog_confirm);
        assertTrue(phone.top() instanceof CalendarActivity);
        assertTrue(shown().contains("No scheduled trips yet."));

        phone.click(R.id.btn_calendar_new);
        phone.text(R.id.edt_trip_title, "Bob's trip");
        phone.click(R.id.tv_trip_destination);
        phone.click(R.id.btn_asaddress);
        phone.click(R.id.btn_button_title_next);
        assertTrue(phone.top() instanceof CalendarActivity);
        assertTrue(shown().contains("Bob's trip"));

        phone.back();
        // A restart: the database is opened again.
        HistoryDbManager.getInstance(phone.app).close();
        ReflectionHelpers.setStaticField(HistoryDbManager.class, "instance", null);
        List<ContentValues> trips = HistoryDbManager.getInstance(phone.app).queryTrips();
        assertEquals(1, trips.size());
        assertEquals("Office", trips.get(0).getAsString("name"));
        // The saved trip keeps the POI name Office and a repeatNum of 0.
        assertEquals(0, (int) trips.get(0).getAsInteger("repeatNum"));
        ContentValues later = new ContentValues();
        later.put("title", "Later");
        later.put("name", "Gym");
        later.put("startTime", "2030-01-02 09:00");
        HistoryDbManager.getInstance(phone.app).insertTrip(later);
        phone.start(CalendarActivity.class, null);
        String texts = shown();
        // The trip inserted straight into the table, starting 2030-01-02 09:00, must be listed
        // above the trip saved through the screens.
        assertTrue(texts, texts.indexOf("Later") >= 0 && texts.indexOf("Later") < texts.indexOf("Bob's trip"));
    }
}
