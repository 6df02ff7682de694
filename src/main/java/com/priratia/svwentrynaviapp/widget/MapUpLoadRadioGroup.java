/*
 * Two-tab selector for the map upload screen: position 0 is the map list tab and position 1 the
 * download manager tab. The constructor inflates one layout holding both tabs, adds it as this
 * group's only child, and wires both tab layouts to onClick. A click or a call to select stores
 * the new position, restyles both tabs through setCurrentState and notifies the listener, while
 * setCurrentPosition only restyles. The selected tab's text color comes from the hosting
 * MapUpLoadActivity's skin lookup, so the view must be created with that activity as its context.
 */
package com.priratia.svwentrynaviapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.mapupload.MapUpLoadActivity;
import com.priratia.svwentrynaviapp.mapupload.MapUpdateManager;

public class MapUpLoadRadioGroup extends LinearLayout implements View.OnClickListener
{
    /**
     * Holds the last position chosen by select or by a click; setCurrentPosition does not change
     * it, so getCurrentPosition can then differ from the tab shown.
     */
    private int position = 0;
    private Context context = null;
    private LayoutInflater inflater = null;
    private OnCheckedChangeListener listener = null;
    private LinearLayout.LayoutParams layoutParams = null;

    private LinearLayout mapListLayout = null;
    private LinearLayout downloadManagerLayout = null;
    private LinearLayout downloadManagerEnLayout = null;
    private TextView downloadManagerEnText1 = null;
    private TextView downloadManagerEnText2 = null;
    private TextView mapListText = null;
    private TextView downloadManagerText = null;

    public MapUpLoadRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        initViews();

    }

    /**
     * 初始化相关控件
     */
    private void initViews()
    {
           // Inflated without a parent, so the layout_ attributes on the XML root are not applied
           // when addView attaches it.
           View radioView = inflater.inflate(R.layout.item_upload_radiobutton, null);
            mapListLayout = radioView.findViewById(R.id.linear_map_list);
            mapListLayout.setOnClickListener(this);

            downloadManagerLayout = radioView.findViewById(R.id.linear_download_manager);
            downloadManagerLayout.setOnClickListener(this);

            mapListText = radioView.findViewById(R.id.tv_map_list);
            downloadManagerText = radioView.findViewById(R.id.tv_download_manager);

            downloadManagerEnLayout = radioView.findViewById(R.id.linear_download_manager_en);
            downloadManagerEnText1 = radioView.findViewById(R.id.tv_download_manager_en1);
            downloadManagerEnText2 = radioView.findViewById(R.id.tv_download_manager_en2);

            addView(radioView);
    }

    public void select(int position)
    {
        this.position = position;
        setCurrentState(this.position);
        // Notifies even when the position is unchanged; setOnCheckedChangedListener must be called
        // before this, or the call throws NullPointerException.
        listener.onPositionChanged(this.position);
    }

    public void setRightTextLanguageState(boolean isEnglish)
    {
        // English swaps the single download manager label for the two-line pair in
        // downloadManagerEnLayout; setCurrentState colors both, so switching language keeps the
        // current highlight.
        if (isEnglish)
        {
            downloadManagerText.setVisibility(GONE);
            downloadManagerEnLayout.setVisibility(VISIBLE);
        }
        else
        {
            downloadManagerText.setVisibility(VISIBLE);
            downloadManagerEnLayout.setVisibility(GONE);
        }
    }

    public void setOnCheckedChangedListener(OnCheckedChangeListener listener)
    {
        this.listener = listener;
    }

    public void setCurrentPosition(int position)
    {
        // Restyles only: neither the position field nor the listener is touched.
        setCurrentState(position);
    }

    public int getCurrentPosition()
    {
        return this.position;
    }

    /**
     * 根据位置设置radioButton不同的状态
     */
    private void setCurrentState(int pos)
    {
        // The selected tab gets the drawable ending in _c and skin-resolved yellow text, the other
        // gets the one ending in _n and white text; any position other than 0 or 1 changes
        // nothing.
        switch (pos)
        {
            case 0:

                mapListLayout.setBackgroundResource(R.drawable.radio_map_list_c);
                mapListText.setTextColor(getResources().getColor(((MapUpLoadActivity) context).resolveSkinColorId(R.color.colorYellow)));

                downloadManagerLayout.setBackgroundResource(R.drawable.radio_map_downloaded_n);
                downloadManagerText.setTextColor(getResources().getColor(R.color.colorWhite));
                downloadManagerEnText1.setTextColor(getResources().getColor(R.color.colorWhite));
                downloadManagerEnText2.setTextColor(getResources().getColor(R.color.colorWhite));
                break;
            case 1:
                mapListLayout.setBackgroundResource(R.drawable.radio_map_list_n);
                mapListText.setTextColor(getResources().getColor(R.color.colorWhite));

                downloadManagerLayout.setBackgroundResource(R.drawable.radio_map_downloaded_c);
                downloadManagerText.setTextColor(getResources().getColor(((MapUpLoadActivity) context).resolveSkinColorId(R.color.colorYellow)));
                downloadManagerEnText1.setTextColor(getResources().getColor(((MapUpLoadActivity) context).resolveSkinColorId(R.color.colorYellow)));
                downloadManagerEnText2.setTextColor(getResources().getColor(((MapUpLoadActivity) context).resolveSkinColorId(R.color.colorYellow)));
                break;

        }
    }

    @Override
    public void onClick(View v)
    {
        // When canSwitchTab returns false, the click is ignored: no position change, no restyle
        // and no callback.
        if (MapUpdateManager.canSwitchTab())
        {
            switch (v.getId())
            {
                case R.id.linear_map_list:
                    position = 0;
                    break;
                case R.id.linear_download_manager:
                    position = 1;
                    break;
            }
            // A view with any other id leaves position as it was, yet the current tab is still
            // restyled and reported.
            setCurrentState(position);
            // Clicking the tab that is already selected still calls the listener with the same
            // position; a listener must be set before the first click.
            listener.onPositionChanged(position);
        }
    }

    public interface OnCheckedChangeListener
    {
        void onPositionChanged(int position);
    }
}
