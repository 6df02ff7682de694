/*
 * Robolectric tests that drive single screens through Phone: each starts an activity directly,
 * taps views by id, and checks results, shown texts, toasts, the activity stack and stored
 * settings. Every test gets a fresh Phone, so statics are restored and services bound anew before
 * it runs.
 */
package com.priratia.svwentrynaviapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.priratia.svwentrynaviapp.data.HistoryDbManager;
import com.priratia.svwentrynaviapp.data.model.SearchHistoryItem;
import com.priratia.svwentrynaviapp.fromhu.CarModeActivity;
import com.priratia.svwentrynaviapp.fromhu.ConnDisconnectActivity;
import com.priratia.svwentrynaviapp.fromhu.FailedSentActivity;
import com.priratia.svwentrynaviapp.fromhu.HeartStopActivity;
import com.priratia.svwentrynaviapp.fromhu.HuReject3Activity;
import com.priratia.svwentrynaviapp.fromhu.HuRejectActivity;
import com.priratia.svwentrynaviapp.fromhu.LMNDialogActivity;
import com.priratia.svwentrynaviapp.fromhu.MapUpStopActivity;
import com.priratia.svwentrynaviapp.fromhu.TimeErroModeActivity;
import com.priratia.svwentrynaviapp.fromhu.WaitSentActivity;
import com.priratia.svwentrynaviapp.fromhu.WifiStickActivity;
import com.priratia.svwentrynaviapp.fromhu.WifiStopActivity;
import com.priratia.svwentrynaviapp.login.LoginActivity;
import com.priratia.svwentrynaviapp.poisendtocar.search.SearchActivity;
import com.priratia.svwentrynaviapp.util.WlanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * JUnit builds a new test instance for every test method, so this constructor runs, and resets
     * the app's statics, once per test.
     */
    private final Phone phone = new Phone();

    @Test
    public void loginReturnsSuccessAndBackCloses() {
        // Started by start(), so no caller receives the result; it stays on the shadow and is read
        // there after the screen closes.
        Activity login = phone.start(LoginActivity.class, null);
        phone.click(R.id.btn_login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("successOne", shadowOf(login).getResultIntent().getStringExtra("login"));
        // A null top shows the screen finished and settle popped it.
        assertNull(phone.top());
        phone.start(LoginActivity.class, null);
        phone.click(R.id.ll_common_title_back);
        assertNull(phone.top());
    }

    @Test
    public void searchKeepsKeywordsNewestFirstWithMoreAndClear() {
        Activity search = phone.start(SearchActivity.class, null);
        // An empty field first, which must give the prompt toast.
        phone.enter(R.id.edt_search);
        assertEquals("Please enter a search term.", phone.lastToast());
        // 21 searches, one more than the 20 rows shown before "more".
        for (int i = 1; i <= 21; i++) {
            phone.text(R.id.edt_search, "place" + i);
            phone.enter(R.id.edt_search);
        }
        // The delete button shows once the last search has ended.
        assertTrue(phone.until(() -> search.findViewById(R.id.btn_search_delete).getVisibility() == View.VISIBLE, 10));
        phone.click(R.id.btn_search_delete);
        ListView list = (ListView) phone.find(R.id.lv_search);
        // Newest first, and capped at 20 until "more" is tapped.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("place21", ((SearchHistoryItem) list.getAdapter().getItem(0)).getKeywords());
        phone.click(R.id.tv_search_morehistory);
        assertEquals(21, list.getAdapter().getCount());
        phone.click(R.id.tv_search_clear);
        assertEquals(0, list.getAdapter().getCount());
        // Clearing empties the stored table too, not just the list.
        assertTrue(HistoryDbManager.getInstance(phone.app).query("SearchHistoryTable").isEmpty());
    }

    /** Each dialog screen shows its text and closes with its button. */
    @Test
    public void dialogScreensShowTheirTextAndCloseWithTheirButton() throws Exception {
        // Each row holds the screen class, its closing button id, and the extras text for
        // StartApp.extras, or null for none.
        Object[][] dialogs = {
                {CarModeActivity.class, R.id.udpconnect_ok, null},
                {HeartStopActivity.class, R.id.udpconnect_ok, null},
                {HuRejectActivity.class, R.id.udpconnect_ok, null},
                {HuReject3Activity.class, R.id.udpconnect_ok, null},
                {MapUpStopActivity.class, R.id.udpconnect_ok, null},
                {TimeErroModeActivity.class, R.id.udpconnect_ok, null},
                {WifiStopActivity.class, R.id.udpconnect_ok, null},
                {ConnDisconnectActivity.class, R.id.btn_showAll_dialog, "window_state=1"},
                {WifiStickActivity.class, R.id.yes, null},
                {FailedSentActivity.class, R.id.btn_warm_dialog, null},
                {LMNDialogActivity.class, R.id.btn_fromhu_dialog_cancle,
                        "showType=3,carInformation=new:fromhu.CarInfo(Car|Lot B|31.2|121.4|0),"
                                + "autoInformation=new:fromhu.AutoInfo(Museum|1 Museum Rd|31.3|121.5|0)"},
        };
        for (Object[] dialog : dialogs) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) dialog[0];
            phone.start(cls, StartApp.extras((String) dialog[2]));
            // The class name as message tells which screen failed.
            assertFalse(cls.getSimpleName(), phone.texts().isEmpty());
            phone.click((Integer) dialog[1]);
            assertNull(cls.getSimpleName(), phone.top());
        }
        // No screen may have shown a toast along the way.
        assertTrue(phone.toasts().isEmpty());
    }

    @Test
    public void waitSentCheckboxTurnsTheReminderOff() throws Exception {
        phone.start(WaitSentActivity.class, StartApp.extras("content=Saved for later,buttoncontent=OK"));
        assertTrue(phone.texts().contains("Saved for later"));
        phone.click(R.id.btn_warm_dialog);
        // Closing without ticking the box leaves the reminder on.
        assertTrue(new WlanSettings(phone.app).isRemind());
        phone.start(WaitSentActivity.class, StartApp.extras("content=Saved for later,buttoncontent=OK"));
        phone.click(R.id.check_warm_dialog_noremind);
        phone.click(R.id.btn_warm_dialog);
        // The ticked box is read when the button closes the screen, turning the reminder off.
        assertNull(phone.top());
        assertFalse(new WlanSettings(phone.app).isRemind());
    }
}
