/*
 * Binds a list of SearchHistoryItem entries to item_search_result rows, showing either a POI's
 * name and address or a plain keyword. The host passes in the data list, whether the screen was
 * opened from the calendar, and the icon and text style of the current skin. updateSkin and
 * setSearchResultMode change how rows look afterwards. A tap on a row's send image or as-address
 * button reports the item to the PoiSelectListener, first through onPoiSelected and then through
 * click with the tapped view.
 */
package com.priratia.svwentrynaviapp.poisendtocar.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.data.model.SearchHistoryItem;

import java.util.List;

/**
 * Rows of search history and POI results. A POI row has the send-to-car image, or "use as
 * address" when the search was opened from the calendar.
 */
public class PoiResultAdapter extends BaseAdapter {

    public interface PoiSelectListener {
        void click(View v);

        void onPoiSelected(SearchHistoryItem item);
    }

    /**
     * Held by reference: getCount and getView read the caller's list directly, so its changes show
     * after notifyDataSetChanged.
     */
    private final List<SearchHistoryItem> items;

    private final Activity activity;

    private final boolean fromCalendar;

    private final PoiSelectListener listener;

    private int sendIconRes;

    private int textStyleRes;

    private boolean searchResultMode = false;

    public PoiResultAdapter(List<SearchHistoryItem> items, Activity activity, boolean fromCalendar,
                            PoiSelectListener listener, int sendIconRes, int textStyleRes) {
        this.items = items;
        this.activity = activity;
        this.fromCalendar = fromCalendar;
        this.listener = listener;
        this.sendIconRes = sendIconRes;
        this.textStyleRes = textStyleRes;
    }

    /**
     * Does not refresh the list itself, so rows already drawn keep their address visibility until
     * they are bound again.
     */
    public void setSearchResultMode(boolean searchResultMode) {
        this.searchResultMode = searchResultMode;
    }

    public void updateSkin(int sendIconRes, int textStyleRes) {
        this.sendIconRes = sendIconRes;
        this.textStyleRes = textStyleRes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may still show another item, which is why every view in it is set again
        // below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_search_result, parent, false);
        }
        final SearchHistoryItem item = items.get(position);
        TextView nameText = convertView.findViewById(R.id.tv_result_name);
        TextView addressText = convertView.findViewById(R.id.tv_result_address);
        TextView asAddressButton = convertView.findViewById(R.id.btn_asaddress);
        ImageView sendImage = convertView.findViewById(R.id.img_sandtocar);
        // Only search type 1 with a POI model counts as a POI; any other item shows its keywords
        // and no address, button or image.
        boolean isPoi = item.getSearchType() == 1 && item.getPoiModel() != null;
        nameText.setText(isPoi ? item.getPoiModel().getName() : item.getKeywords());
        addressText.setText(isPoi ? item.getPoiModel().getAddress() : "");
        addressText.setVisibility(isPoi && searchResultMode ? View.VISIBLE : View.GONE);
        asAddressButton.setTextAppearance(textStyleRes);
        asAddressButton.setVisibility(isPoi && fromCalendar ? View.VISIBLE : View.GONE);
        sendImage.setImageResource(sendIconRes);
        sendImage.setVisibility(isPoi && !fromCalendar ? View.VISIBLE : View.GONE);
        // A new listener per bind captures this row's item, so a recycled row never reports the
        // item it showed before.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPoiSelected(item);
                listener.click(v);
            }
        };
        asAddressButton.setOnClickListener(clickListener);
        sendImage.setOnClickListener(clickListener);
        return convertView;
    }
}
