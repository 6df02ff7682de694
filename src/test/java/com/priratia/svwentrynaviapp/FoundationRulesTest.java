/*
 * Robolectric tests that drive app classes through a Phone helper and its app context. They cover
 * date parsing and field splitting in DateUtil, and the hundred-row cap and move-to-top rule of
 * the search history as SearchActivity writes it. They also cover persistence of WlanSettings
 * across instances and MainActivity's skin resource lookup.
 */
package com.priratia.svwentrynaviapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.svwentrynaviapp.data.HistoryDbManager;
import com.priratia.svwentrynaviapp.data.model.SearchHistoryItem;
import com.priratia.svwentrynaviapp.fromhu.CarInfo;
import com.priratia.svwentrynaviapp.poisendtocar.search.SearchActivity;
import com.priratia.svwentrynaviapp.skin.SkinManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.DateUtil;
import com.priratia.svwentrynaviapp.util.WlanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {
    private final Phone phone = new Phone();

    @Test
    public void dateUtilParsesFormatsAndSplitsFields() throws ParseException {
        long millis = DateUtil.parseMillis("2024-03-11 08:30", "yyyy-MM-dd HH:mm");
        // Round trip: parsing to millis, converting back to a date and formatting again must give
        // the same day.
        assertEquals("2024-03-11", DateUtil.formatDate(DateUtil.dateFromMillis(millis, "yyyy-MM-dd"), "yyyy-MM-dd"));
        // A Monday, the second Monday of March.
        assertEquals("2024 3 11 2 2", DateUtil.getTimeFields("2024-03-11 08:30", phone.app));
        // Weekday codes follow Calendar, where 2 is MONDAY.
        assertEquals("Monday", DateUtil.getWeekdayText(phone.app, "2"));
        assertEquals("second", DateUtil.getWeekOfMonthText(phone.app, "2"));
        Calendar saturday = Calendar.getInstance();
        saturday.setTime(DateUtil.parseDate("2024-03-16", "yyyy-MM-dd"));
        // 16 March 2024 is a Saturday; two days later is Monday 18 March, a weekday.
        assertTrue(DateUtil.isWeekend(saturday));
        saturday.add(Calendar.DATE, 2);
        assertTrue(!DateUtil.isWeekend(saturday));
        try {
            // A pattern mismatch must throw ParseException; reaching the next line fails the test.
            DateUtil.parseDate("11/03/2024", "yyyy-MM-dd");
            throw new AssertionError("parsed a wrong format");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void historyKeepsAtMostAHundredRowsDroppingTheOldest() {
        HistoryDbManager db = HistoryDbManager.getInstance(phone.app);
        // Fills the table to its cap with k0 to k99, with k0 the oldest by time.
        for (int i = 0; i < 100; i++) {
            SearchHistoryItem item = new SearchHistoryItem();
            item.setTime(1000 + i);
            item.setSearchType(2);
            item.setKeywords("k" + i);
            db.insert(item, "SearchHistoryTable");
        }
        phone.start(SearchActivity.class, null);
        phone.text(R.id.edt_search, "newest");
        // One more search from the screen makes a 101st row, so the oldest, k0, is dropped and k1
        // becomes the last row. query returns rows newest first.
        phone.enter(R.id.edt_search);
        List<SearchHistoryItem> rows = db.query("SearchHistoryTable");
        assertEquals(100, rows.size());
        assertEquals("newest", rows.get(0).getKeywords());
        assertEquals("k1", rows.get(99).getKeywords());
        // A keyword searched again moves to the top instead of being added twice.
        phone.text(R.id.edt_search, "k50");
        phone.enter(R.id.edt_search);
        rows = db.query("SearchHistoryTable");
        assertEquals(100, rows.size());
        assertEquals("k50", rows.get(0).getKeywords());
    }

    @Test
    public void wlanSettingsKeepTheHuRecordsAndTheDownloadChoice() {
        WlanSettings settings = new WlanSettings(phone.app);
        // A fresh store has no car record and downloads over WLAN by default.
        assertNull(settings.getCarInfo());
        assertTrue(settings.isDownloadOverWlan());
        settings.setCarInfo(new CarInfo("Car", "Lot B", 31.2, 121.4, 7));
        settings.setWlanAutoDownload(false);
        // A second instance reads the values back, showing they were persisted rather than only
        // held in the first object.
        WlanSettings again = new WlanSettings(phone.app);
        assertEquals("Lot B", again.getCarInfo().getCarLocation());
        assertEquals(121.4, again.getCarInfo().getCarLongitude(), 0);
        assertTrue(!again.isDownloadOverWlan());
    }

    @Test
    public void skinLookupTakesTheSkVariantOnlyWhereOneExists() {
        // A skin change before any screen has registered for it.
        SkinManager.getInstance().notifySkinChanged(true);
        MainActivity home = (MainActivity) phone.start(MainActivity.class, null);
        // Without the sk skin, a resource maps to itself.
        assertEquals(R.drawable.home_centercar_sqdz, home.resolveSkinResId(R.drawable.home_centercar_sqdz));
        AppPreferences.setSkinSk(phone.app, true);
        assertEquals(R.drawable.home_centercar_sqdz_sk, home.resolveSkinResId(R.drawable.home_centercar_sqdz));
        // bg_share has no _sk variant, so it comes back unchanged even with the sk skin set.
        assertEquals(R.drawable.bg_share, home.resolveSkinResId(R.drawable.bg_share));
        // Colours are mapped too: with the sk skin, colorYellow resolves to colorBlueN.
        assertEquals(R.color.colorBlueN, home.resolveColor(R.color.colorYellow));
    }
}
