/*
 * Shows the POIs of a search as map markers and list rows, and acts on the selected one. onCreate
 * reads either a single POI or the first result page from the intent. Each POI becomes a history
 * row in items and a marker in markers at the same index, which lets list taps and marker taps
 * share select. The more view fetches further pages with PoiSearchTask, using the stored query,
 * centre and page counter. Row buttons send the selected POI to the car or return it as an
 * address, and the share button builds a share card from it.
 */
package com.priratia.svwentrynaviapp.poisendtocar.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.data.model.SearchHistoryItem;
import com.priratia.svwentrynaviapp.fromhu.SendToCarManager;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.poisendtocar.core.PoiSearchTask;
import com.priratia.svwentrynaviapp.poisendtocar.core.PoiUtils;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendCallback;
import com.priratia.svwentrynaviapp.share.model.ShareContent;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The POIs of a search on the map and in a list; send, share or use as address. Extras as
 * SearchActivity sets them: "onMap" true with one "poiData", else the first page "poiList" of
 * "searchcontent" ("istype", "locationLag", "allPage"); "aboutCalendar".
 */
public class CheckMapActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PoiResultAdapter.PoiSelectListener, AMap.OnMarkerClickListener {
    /** The page size of SearchActivity's search, whose first page this screen is given. */
    private static final int PAGE_SIZE = 10;

    private MapView mapView;

    private AMap aMap;

    /**
     * Parallel to markers: entry i of each list describes the same POI, and both lists grow only
     * in addPoi.
     */
    private final List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();

    private final List<Marker> markers = new ArrayList<Marker>();

    private PoiResultAdapter adapter;

    private TextView moreView;

    /**
     * Set by select and by the adapter through onPoiSelected; read by share, send and
     * use-as-address.
     */
    private SearchHistoryItem selectedPoi;

    private boolean fromCalendar;

    private String searchContent;

    private boolean categorySearch;

    private LatLng center;

    /**
     * Number of pages already loaded; starts at 1 because the intent carries the first page.
     */
    private int page = 1;

    /**
     * Total number of pages from the intent, default 1, so there is no further page unless the
     * intent says so.
     */
    private int allPage = 1;

    /**
     * Time of the last send; click checks it to drop repeated taps.
     */
    private long lastClickTime = 0;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_map);
        setStatusBarMargin(findViewById(R.id.ll_checkmap_alltitle), this);
        mapView = findViewById(R.id.map_checkmap);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        Intent intent = getIntent();
        fromCalendar = intent.getBooleanExtra("aboutCalendar", false);
        adapter = new PoiResultAdapter(items, this, fromCalendar, this,
                resolveSkinResId(R.drawable.btn_sendtocar_bw), resolveSkinResId(R.style.small_text_yellow_click));
        adapter.setSearchResultMode(true);
        ListView listView = findViewById(R.id.lv_checkmap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        moreView = findViewById(R.id.tv_checkmap_more);
        moreView.setOnClickListener(this);
        findViewById(R.id.btn_checkmap_back).setOnClickListener(this);
        findViewById(R.id.btn_checkmap_share).setOnClickListener(this);
        TextView titleView = findViewById(R.id.tv_checkmap_title);
        // On the single-POI path searchContent stays null, so the history row gets a null keyword,
        // and the more view keeps the visibility its layout gives it.
        if (intent.getBooleanExtra("onMap", false)) {
            PoiModel poi = (PoiModel) intent.getSerializableExtra("poiData");
            titleView.setText(poi.getName());
            addPoi(poi);
        } else {
            searchContent = intent.getStringExtra("searchcontent");
            categorySearch = intent.getBooleanExtra("istype", false);
            center = intent.getParcelableExtra("locationLag");
            allPage = intent.getIntExtra("allPage", 1);
            titleView.setText(searchContent);
            // The extra must be a List of PoiItem; a null or wrongly typed value fails in addPois'
            // loop.
            addPois((List<PoiItem>) intent.getSerializableExtra("poiList"));
        }
        // Selects the first POI so that share and send have a target; with no POIs, select does
        // nothing.
        select(0);
    }

    private void addPois(List<PoiItem> pois) {
        for (PoiItem poi : pois) {
            addPoi(PoiUtils.fillFromPoiItem(new PoiModel(), poi));
        }
        // The more view shows only while pages remain: with allPage 3 it is visible at pages 1 and
        // 2 and hidden once page reaches 3.
        moreView.setVisibility(page < allPage ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void addPoi(PoiModel poi) {
        items.add(PoiUtils.toHistoryItem(poi, searchContent, 1));
        // The marker and the row are added in the same step, which keeps the two lists
        // index-aligned for select and onMarkerClick.
        markers.add(aMap.addMarker(new MarkerOptions()
                .position(new LatLng(poi.getLatitude(), poi.getLongitude())).title(poi.getName())));
    }

    /** The POI at this row becomes the selected one, in the middle of the map. */
    private void select(int position) {
        // Covers the -1 that indexOf returns for an unknown marker, and an empty list at start.
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectedPoi = items.get(position);
        markers.get(position).showInfoWindow();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(position).getPosition(), 16));
    }

    /** The next page of the same search, appended to the list and the map. */
    private void loadNextPage() {
        // Stays disabled until the answer arrives, so fast taps cannot request the same page
        // twice.
        moreView.setEnabled(false);
        new PoiSearchTask(this, searchContent, page + 1, PAGE_SIZE, categorySearch, center,
                new PoiSendCallback.OnPoiSearchListener() {
                    @Override
                    public void onPoiItemSearched(PoiItem item, int resultCode) {
                    }

                    @Override
                    public void onPoiSearched(PoiResult result, int resultCode, LatLng location) {
                        moreView.setEnabled(true);
                        // Holds only for AMap's success code, the one code that getResultMessage
                        // turns into "success".
                        if ("success".equals(PoiUtils.getResultMessage(resultCode)) && result != null) {
                            // page is raised before addPois so the more view's visibility uses the
                            // new count; on failure page stays as it was, and the next tap asks
                            // for the same page again.
                            page++;
                            addPois(result.getPois());
                        } else {
                            StringUtil.showToast(CheckMapActivity.this,
                                    StringUtil.getString(CheckMapActivity.this, R.string.LANG_SEARCH_TOAST_Text));
                        }
                    }
                });
    }

    /** Name, address and an AMap link to the place. */
    private ShareContent toShareContent(PoiModel poi) {
        ShareContent content = new ShareContent();
        content.setTitle(poi.getName());
        content.setSummary(poi.getAddress());
        // Coordinates are written longitude first, and the name is URI-encoded so that spaces and
        // symbols survive in the query.
        content.setUrl("https://uri.amap.com/marker?position=" + poi.getLongitude() + "," + poi.getLatitude()
                + "&name=" + Uri.encode(poi.getName()));
        return content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_checkmap_back:
                finish();
                break;
            case R.id.btn_checkmap_share:
                showShare(v, toShareContent(selectedPoi.getPoiModel()));
                break;
            case R.id.tv_checkmap_more:
                loadNextPage();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select(position);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        select(markers.indexOf(marker));
        // Returning true consumes the click; select has already shown the info window and moved
        // the camera.
        return true;
    }

    @Override
    public void onPoiSelected(SearchHistoryItem item) {
        selectedPoi = item;
    }

    /** A row's "use as address" (calendar) or send-to-car image, for the row's POI. */
    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_asaddress:
                // Hands the POI back to the caller under "poiData" with result code 1, then
                // closes.
                setResult(1, new Intent().putExtra("poiData", selectedPoi.getPoiModel()));
                finish();
                break;
            case R.id.img_sandtocar:
                // Two taps within a second send once.
                if (System.currentTimeMillis() - lastClickTime <= 1000) {
                    Logger.info("CheckMapActivity", "tapped again within 1 s");
                    return;
                }
                SendToCarManager.getInstance().sendPoi(PoiUtils.toSendPoi(selectedPoi), this,
                        ConnectManager.getInstantiation().getBinder(this));
                // Set only after a send, so ignored taps don't extend the window: a send at 0 ms,
                // a tap at 800 ms is ignored, and a tap at 1500 ms sends again. A tap at exactly
                // 1000 ms is also ignored.
                lastClickTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs these lifecycle calls forwarded to it, to keep rendering and to free
        // its resources on destroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
