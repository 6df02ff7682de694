/*
 * Drives the app's POI search, map and send-to-car screens under Robolectric through a Phone
 * object, with CloudStandIn answering every HTTP call on a loopback port and, in the send test, a
 * HuStandIn as the car. Before each test, start() builds a fresh Phone and a CloudStandIn over
 * stubs/cloud/data. It then points the JVM HTTP proxy and CloudClient.baseUrl at that server, and
 * stop() closes everything and puts the proxy properties back. The helpers take a location, build
 * PoiModel values and read list rows and view texts, and the expected POI names are rows that
 * CloudStandIn serves from pois.csv.
 */
package com.priratia.svwentrynaviapp.poisendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.priratia.svwentrynaviapp.Phone;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.svwentrynaviapp.data.HistoryDbManager;
import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.data.model.SearchHistoryItem;
import com.priratia.svwentrynaviapp.fromhu.FailedSentActivity;
import com.priratia.svwentrynaviapp.fromhu.WaitSentActivity;
import com.priratia.svwentrynaviapp.poisendtocar.core.PoiUtils;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendManager;
import com.priratia.svwentrynaviapp.poisendtocar.search.CheckMapActivity;
import com.priratia.svwentrynaviapp.poisendtocar.search.SearchActivity;
import com.priratia.svwentrynaviapp.share.model.ShareContent;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.CloudClient;
import com.priratia.vwentrynaviapp.core.udpconncet.ConnectUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudStandIn;
import hu.HuStandIn;

/** POI search and send to car through the real screens; AMap's web service is the cloud stand-in, reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class PoiToCarTest {
    /**
     * Read when JUnit builds the test instance, before start() changes them; a null entry means
     * the property was unset then. stop() restores these, so later tests in the same JVM do not
     * send HTTP through a closed port.
     */
    private final String[] proxy = {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
    private Phone phone;
    private CloudStandIn cloud;
    private HuStandIn hu;

    @Before
    public void start() throws Exception {
        phone = new Phone().grantOnRequest();
        // Port 0 lets the server bind any free port; getPort() then reads the bound one for both
        // the proxy setting and CloudClient.baseUrl.
        cloud = new CloudStandIn(0, new File("stubs/cloud/data"));
        cloud.start();
        // With the JVM proxy set, the app's plain-HTTP requests to other hosts reach CloudStandIn
        // too; it dispatches on method and path only, so the host in the proxied URL does not
        // matter.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + cloud.getPort());
        CloudClient.baseUrl = "http://127.0.0.1:" + cloud.getPort() + "/";
    }

    @After
    public void stop() {
        phone.closeAll();
        cloud.stop();
        // Only the send test creates hu, so it stays null in the others.
        if (hu != null) {
            hu.stop();
        }
        String[] keys = {"http.proxyHost", "http.proxyPort"};
        // keys[i] pairs with proxy[i]; a property that was unset before is cleared rather than
        // set, since System.setProperty throws on a null value.
        for (int i = 0; i < 2; i++) {
            if (proxy[i] == null) {
                System.clearProperty(keys[i]);
            } else {
                System.setProperty(keys[i], proxy[i]);
            }
        }
    }

    /** A GPS fix, the location permission and location started as the home screen does. */
    private void fix(double lat, double lng) {
        // The GPS position is set and both permissions granted before location starts; the
        // assertTrue then stops the test at once if PoiSendManager holds no location within 10
        // seconds.
        phone.gps(lat, lng);
        phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PoiSendManager.getInstance(phone.app).startLocation(phone.app, false);
        assertTrue(phone.until(() -> PoiSendManager.getInstance(phone.app).getLocation(false) != null, 10));
    }

    private static PoiModel poi(String name, String address, double lat, double lng) {
        PoiModel poi = new PoiModel();
        // The id is the name, so two POIs built here share an id exactly when their names match.
        poi.setPoiId(name);
        poi.setName(name);
        poi.setAddress(address);
        poi.setLatitude(lat);
        poi.setLongitude(lng);
        return poi;
    }

    private List<String> rows(int listId) {
        ListView list = (ListView) phone.find(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SearchHistoryItem item = (SearchHistoryItem) list.getAdapter().getItem(i);
            // Rows of search type 1 carry a PoiModel and show its name; the others show the typed
            // keyword, as the type 2 "Road trip" entry below does.
            names.add(item.getSearchType() == 1 ? item.getPoiModel().getName() : item.getKeywords());
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void firstFixUploadsStoresRegionAndStopsLocation() {
        // The first location must reach region adcode 310101 in preferences, with province and
        // city from the reverse-geocode answer. After the GPS moves about 1000 km north and the
        // app runs 3 seconds, the stored latitude must still be 31.23 within 0.01, so later
        // positions are not taken.
        phone.gps(31.2304, 121.4737);
        phone.start(MainActivity.class, null);
        assertTrue(phone.until(() -> "310101".equals(AppPreferences.RegionPreferences.getAdCode(phone.app)), 10));
        assertEquals("上海市", AppPreferences.RegionPreferences.getProvince(phone.app));
        assertEquals("上海市", PoiSendManager.getInstance(phone.app).getLocationInfo().getCity());
        phone.gps(39.9087, 116.3975);
        phone.run(3);
        assertEquals(31.23, PoiSendManager.getInstance(phone.app).getLocation(false).latitude, 0.01);
    }

    @Test
    public void mapOpensOnTheFixAndItsSearchFieldOpensSearch() {
        fix(30.2610, 120.1480);
        phone.start(MainActivity.class, null);
        phone.click(R.id.btn_homedesktop_poisendtocar);
        // locationMarker is a private field of the map screen, read through reflection; its
        // position must equal the location PoiSendManager holds.
        LatLng here = ReflectionHelpers.<Marker>getField(phone.top(), "locationMarker").getPosition();
        assertEquals(PoiSendManager.getInstance(phone.app).getLocation(false), here);
        phone.click(R.id.tv_map_display_search);
        assertTrue(phone.top() instanceof SearchActivity);
    }

    @Test
    public void typingListsHistoryThenPoisUpToTwentyWithoutLocationDuplicates() {
        fix(31.2304, 121.4737);
        // Two history rows go in before the screen opens: a saved POI (type 1) whose name holds
        // both Coffee and Road, and a keyword search (type 2).
        SearchHistoryItem saved = PoiUtils.toHistoryItem(poi("Peace Hill Coffee Road Shop", "", 31.2365, 121.48), "x", 1);
        HistoryDbManager.getInstance(phone.app).insert(saved, "SearchHistoryTable");
        SearchHistoryItem word = PoiUtils.toHistoryItem(null, "Road trip", 2);
        HistoryDbManager.getInstance(phone.app).insert(word, "SearchHistoryTable");
        phone.start(SearchActivity.class, null);
        phone.text(R.id.edt_search, "Coffee");
        // For Coffee only the saved POI matches in history (the keyword row lacks Coffee) and
        // leads, then three search results follow; the saved POI is listed once, four rows in all.
        assertTrue(phone.until(() -> rows(R.id.lv_search).size() == 4, 5));
        assertEquals(List.of("Peace Hill Coffee Road Shop", "Bund Corner Coffee", "Old Gate Coffee", "Lakeside Coffee"),
                rows(R.id.lv_search));

        phone.text(R.id.edt_search, "Road");
        // Road matches both history rows, keyword first, then enough POIs that the list must hold
        // exactly 20 rows.
        assertTrue(phone.until(() -> rows(R.id.lv_search).size() == 20, 5));
        assertEquals(List.of("Road trip", "Peace Hill Coffee Road Shop", "Bund Corner Coffee", "Riverside Parking"),
                rows(R.id.lv_search).subList(0, 4));

        phone.text(R.id.edt_search, "Qwertyuiop");
        // No match shows the no-suggestions line naming the city from the region stored earlier.
        assertTrue(phone.until(() -> phone.texts().contains("No suggestions found in Shanghai."), 5));
        // With the server stopped the next query fails, which must show the LANG_SEARCH_TOAST_Text
        // string.
        cloud.stop();
        phone.text(R.id.edt_search, "Zebra");
        assertTrue(phone.until(() -> phone.texts().contains(phone.app.getString(R.string.LANG_SEARCH_TOAST_Text)), 10));
    }

    @Test
    public void keywordWithNoResultsBeforeAnyFixSaysSoNamingNoCity() {
        // No location is ever taken here, so the city is empty in both messages, leaving "in .":
        // typing gives the suggestions line, pressing enter gives the toast.
        phone.start(SearchActivity.class, null);
        phone.text(R.id.edt_search, "Qwertyuiop");
        assertTrue(phone.until(() -> phone.texts().contains("No suggestions found in ."), 5));
        phone.enter(R.id.edt_search);
        assertTrue(phone.until(() -> phone.toasts().contains("No results found in ."), 5));
    }

    @Test
    public void categorySearchAsksPermissionThenSearchesAroundThePhone() {
        // Location permission is not granted up front. The first parking tap must request it and
        // get a location while the search screen stays on top. Only the second tap opens the map,
        // listing the parking rows near the phone, nearest first, with istype set on the intent.
        phone.gps(39.9087, 116.3975);
        phone.start(SearchActivity.class, null);
        phone.click(R.id.btn_search_parking);
        assertTrue(phone.started.contains("android.content.pm.action.REQUEST_PERMISSIONS"));
        assertTrue(phone.until(() -> PoiSendManager.getInstance(phone.app).getLocation(false) != null, 10));
        assertTrue(phone.top() instanceof SearchActivity);
        phone.click(R.id.btn_search_parking);
        assertTrue(phone.until(() -> phone.top() instanceof CheckMapActivity, 5));
        assertEquals(List.of("Palace View Parking", "Wangfujing Underground Parking"), rows(R.id.lv_checkmap));
        assertTrue(phone.top().getIntent().getBooleanExtra("istype", false));
    }

    @Test
    public void keywordSearchPagesOnTheMapAndHistoryPoiOpensAlone() {
        phone.start(SearchActivity.class, null);
        // Street gives 14 suggestion rows; pressing enter opens the map with the first 10 and the
        // keyword as its title.
        phone.text(R.id.edt_search, "Street");
        assertTrue(phone.until(() -> rows(R.id.lv_search).size() == 14, 5));
        phone.enter(R.id.edt_search);
        assertTrue(phone.until(() -> phone.top() instanceof CheckMapActivity, 5));
        assertEquals(10, rows(R.id.lv_checkmap).size());
        assertEquals("Street", text(R.id.tv_checkmap_title));
        // The more button loads the rest, so row 14 is the last match, and the button is hidden
        // once every match is listed.
        phone.click(R.id.tv_checkmap_more);
        assertTrue(phone.until(() -> rows(R.id.lv_checkmap).size() == 14, 5));
        assertEquals("Broken Bridge", rows(R.id.lv_checkmap).get(13));
        assertEquals(View.GONE, phone.top().findViewById(R.id.tv_checkmap_more).getVisibility());
        phone.back();

        // Choosing the first row back on the search screen opens the map on that one POI.
        phone.item(R.id.lv_search, 0);
        assertEquals(List.of("Garden Gate Inn"), rows(R.id.lv_checkmap));
        phone.back();
        // Clearing the field shows history: the keyword searched, then the POI opened; the POI
        // row, index 1, reopens it alone.
        phone.click(R.id.btn_search_delete);
        assertEquals(List.of("Street", "Garden Gate Inn"), rows(R.id.lv_search));
        phone.item(R.id.lv_search, 1);
        assertEquals(List.of("Garden Gate Inn"), rows(R.id.lv_checkmap));
    }

    @Test
    public void sendingKeepsPoisUntilConnectedThenSendsOnceAndShowsFailure() throws Exception {
        // No Wi-Fi is joined yet, so sends cannot reach this HU and are kept on the phone.
        hu = new HuStandIn(null, "VW331/4", "LSVAA4182E2000001", "MIB-BT");
        hu.start(0);
        ConnectUtil.huUdpPort = hu.udpPort();
        phone.start(MainActivity.class, null);
        phone.start(SearchActivity.class, null);
        phone.text(R.id.edt_search, "bank");
        assertTrue(phone.until(() -> rows(R.id.lv_search).size() == 3, 5));
        // Sending row 0 while unconnected opens WaitSentActivity. With no-remind ticked before
        // closing it, the send of row 1 after 1.1 seconds stays on the search screen. Both POIs
        // then sit in AppPreferences' saved list.
        phone.click(R.id.img_sandtocar, 0);
        assertTrue(phone.top() instanceof WaitSentActivity);
        phone.click(R.id.check_warm_dialog_noremind);
        phone.click(R.id.btn_warm_dialog);
        phone.run(1.1);
        phone.click(R.id.img_sandtocar, 1);
        assertTrue(phone.top() instanceof SearchActivity);
        assertEquals(2, AppPreferences.getPoiSave(phone.app).size());

        // Joining the car's Wi-Fi must deliver both kept POIs, as both names appear in what the HU
        // received.
        phone.wifi("SVW_Car");
        assertTrue(phone.until(() -> hu.received.toString().contains("Pearl Bank Xizang Road")
                && hu.received.toString().contains("Jade River Bank Huangpu Branch"), 10));
        phone.start(SearchActivity.class, null);
        // Once connected, the dealer button shows and the mall button is hidden.
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.btn_search_dealer).getVisibility());
        assertEquals(View.GONE, phone.top().findViewById(R.id.btn_search_mall).getVisibility());

        // onMap with a PoiModel in poiData opens the map on that single POI.
        phone.start(CheckMapActivity.class, new Intent().putExtra("onMap", true)
                .putExtra("poiData", poi("Lake Breeze Hotel", "66 Yanggong Causeway", 30.245, 120.142)));
        // Two taps in a row must give exactly one message naming this POI at the HU, and the
        // success toast.
        phone.click(R.id.img_sandtocar);
        phone.click(R.id.img_sandtocar);
        assertTrue(phone.until(() -> hu.received.toString().contains("Lake Breeze Hotel"), 5));
        phone.run(1);
        assertEquals(phone.app.getString(R.string.LANG_SEND_SUCCESS_Text), phone.lastToast());
        assertEquals(1, hu.received.stream().filter(m -> m.contains("Lake Breeze Hotel")).count());
        // After the poi fail command and another 1.1 seconds, the next send must end on
        // FailedSentActivity.
        hu.command("poi fail");
        phone.run(1.1);
        phone.click(R.id.img_sandtocar);
        assertTrue(phone.until(() -> phone.top() instanceof FailedSentActivity, 5));
    }

    @Test
    public void shareOffersSmsMailAndWechatAndSendsNameAddressLink() {
        CheckMapActivity map = (CheckMapActivity) phone.start(CheckMapActivity.class, new Intent().putExtra("onMap", true)
                .putExtra("poiData", poi("Old Lane Noodles", "210 Fangbang Middle Road", 31.225, 121.487)));
        phone.click(R.id.btn_checkmap_share);
        // With nothing else installed, the panel's last two labels are SMS and E-mail; item 0
        // fires an intent whose sms_body joins name, address and a map link with commas.
        assertEquals(List.of("SMS", "E-mail"), phone.texts().subList(phone.texts().size() - 2, phone.texts().size()));
        phone.item(R.id.layout_gradeview, 0);
        Intent sms = phone.intents.get(phone.intents.size() - 1);
        // The link gives longitude before latitude (121.487,31.225) and writes the spaces in the
        // name as %20.
        assertEquals("Old Lane Noodles,210 Fangbang Middle Road,https://uri.amap.com/marker?position=121.487,31.225&name=Old%20Lane%20Noodles",
                sms.getStringExtra("sms_body"));

        ShareContent content = new ShareContent();
        content.setTitle("Gate");
        content.setDetail("Lot B");
        content.setUrl("u");
        // showShare is called directly with custom content; item 1, E-mail, goes out as a chooser
        // whose inner intent carries title, detail and URL joined by commas: "Gate,Lot B,u".
        map.showShare(map.findViewById(R.id.btn_checkmap_share), content);
        phone.run(0.1);
        phone.item(R.id.layout_gradeview, 1);
        Intent chooser = phone.intents.get(phone.intents.size() - 1);
        assertEquals("Gate,Lot B,u", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package under that name adds two more targets ahead of SMS and E-mail. With
        // Wi-Fi set to none, choosing the first must give the network toast and close the panel.
        shadowOf(phone.app.getPackageManager()).installPackage(wechat);
        phone.wifi(null);
        phone.click(R.id.btn_checkmap_share);
        assertTrue(phone.texts().containsAll(List.of("WeChat friends", "WeChat Moments", "SMS", "E-mail")));
        phone.item(R.id.layout_gradeview, 0);
        assertEquals(phone.app.getString(R.string.LANG_LMN_NETWORK_REASON_TOAST_Text), phone.lastToast());
        assertFalse(phone.texts().contains("WeChat friends"));
    }
}
