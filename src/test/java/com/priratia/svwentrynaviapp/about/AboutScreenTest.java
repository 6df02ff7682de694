/*
 * Drives the about screens through a Phone and checks what they show. The tests cover the product
 * and approval texts, a download choice that must survive closing and reopening the screen, the
 * legal and terms pages loaded into a WebView, and the user manual's expandable list with its
 * picture zoom. They also cover the hidden entry into ETMActivity by a long hold on the title plus
 * a password dialog, and how LongTouchBtn handles a cancelled press. text reads a TextView found
 * through the Phone.
 */
package com.priratia.svwentrynaviapp.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.Phone;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.etm.ETMActivity;
import com.priratia.svwentrynaviapp.widget.LongTouchBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own Phone from this
     * field.
     */
    private final Phone phone = new Phone();

    private String text(int id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionApprovalNumberAndKeepsTheWlanChoice() {
        phone.start(AboutActivity.class, null);
        assertEquals("SVW Entry Navi_v1.0.0", text(R.id.tv_product_information));
        assertTrue(text(R.id.tv_map_approvalNumber).startsWith("GS("));
        assertEquals("Over WLAN only", text(R.id.tv_downloadset));
        phone.click(R.id.ll_downloadauto);
        phone.click(R.id.ll_downloadapp_never);
        assertEquals("Never", text(R.id.tv_downloadset));
        // The screen is closed and started again, so the Never choice has to be stored rather than
        // kept only in the activity.
        phone.click(R.id.ll_common_title_back);
        phone.start(AboutActivity.class, null);
        assertEquals("Never", text(R.id.tv_downloadset));
    }

    @Test
    public void legalNoticeAndTermsOpenTheirOwnPages() {
        phone.start(AboutActivity.class, null);
        phone.click(R.id.tv_legal_notice);
        assertEquals("file:///android_asset/legalNoticeInEnSvw.html",
                shadowOf((WebView) phone.find(R.id.legal_service_webview)).getLastLoadedUrl());
        // back returns to AboutActivity before the second link is tapped, and the WebView is
        // looked up again on the page that this tap opens.
        phone.back();
        phone.click(R.id.tv_service_terms);
        assertEquals("Terms of service", text(R.id.tv_common_title_text));
        assertEquals("file:///android_asset/termsOfServiceInChSvw.html",
                shadowOf((WebView) phone.find(R.id.legal_service_webview)).getLastLoadedUrl());
    }

    @Test
    public void userManualExpandsAndZoomsATypeTwoPicture() {
        phone.start(AboutActivity.class, null);
        phone.click(R.id.ll_user_helper);
        ExpandableListView list = (ExpandableListView) phone.find(R.id.expendlist_user);
        // The manual has 13 groups. item(…, 1) taps group 1, which must then be expanded before
        // its answer picture can be tapped.
        assertEquals(13, list.getExpandableListAdapter().getGroupCount());
        phone.item(R.id.expendlist_user, 1);
        assertTrue(list.isGroupExpanded(1));
        phone.click(R.id.img_item_usermanual_answer2);
        View zoom = phone.top().findViewById(R.id.ll_zoom);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // The first back only hides the zoom view and leaves the manual on top. The second back
        // leaves the manual.
        phone.back();
        assertEquals(View.GONE, zoom.getVisibility());
        assertTrue(phone.top() instanceof User_ManualActivity);
        phone.back();
        assertTrue(phone.top() instanceof AboutActivity);
    }

    @Test
    public void holdingTheTitleTenSecondsAsksForTheEngineeringWord() {
        phone.start(AboutActivity.class, null);
        // The hold lasts 10.3, just past the ten seconds the test name asks for, and opens the
        // password dialog.
        phone.hold(R.id.btn_common_title_text, 10.3);
        // Confirming with an empty field gives one toast, a wrong word gives another, and only the
        // right word opens ETMActivity.
        phone.click(R.id.btn_input_dialog_confirm);
        assertEquals("Please enter the password.", phone.lastToast());
        phone.text(R.id.edt_input_dialog, "entry");
        phone.click(R.id.btn_input_dialog_confirm);
        assertEquals("Wrong password.", phone.lastToast());
        phone.text(R.id.edt_input_dialog, "entryNavi");
        phone.click(R.id.btn_input_dialog_confirm);
        assertTrue(phone.top() instanceof ETMActivity);

        // A press that a parent takes over (cancel instead of up) ends the hold.
        phone.back();
        LongTouchBtn title = (LongTouchBtn) phone.find(R.id.btn_common_title_text);
        AtomicBoolean fired = new AtomicBoolean();
        // A new listener is set so that only this press is counted. The down and cancel events
        // share one time and position.
        title.setOnLongTouchListener(() -> fired.set(true), 200);
        long down = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Running 0.5 after the cancel gives a pending hold time to fire. fired must stay false,
        // because the cancel has to stop it.
        phone.run(0.5);
        assertFalse(fired.get());
    }
}
