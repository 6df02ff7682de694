/*
 * Shows a skinned selection dialog in one of three forms chosen by the constructor: a list of
 * strings with a cancel button, a cancelable list without one, or a setting mode with two fixed
 * rows whose radio buttons mirror WlanSettings. onCreate builds the matching layout. In list mode
 * it wraps the strings into maps, feeds them to the inner ListAdapter and then limits the window
 * height. Each choice is reported as an index through ListDialogListener, and a choice does not
 * dismiss the dialog. applyTheme restyles a dialog that is already built, and refreshRadios
 * re-reads the setting.
 */
package com.priratia.svwentrynaviapp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.poisendtocar.search.NoScrollListView;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.util.WlanSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListDialog extends Dialog {

	private NoScrollListView listView;
	private View contentView;
	private BaseActivity activity;
	private String[] items;
	private String cancelText;
	private ListDialogListener listener;
	private TextView cancelButton;
	private  BaseAdapter adapter;
	/**
	 * True only with the first constructor; it selects the cancel-button layout, the
	 * item_listdialog row layout, a non-cancelable dialog and the window-height calculation.
	 */
	private boolean showCancel;
	/**
	 * Set only through the third constructor, which also creates wlanSetting; when it is true,
	 * items stays null and no list is built.
	 */
	private boolean settingMode;
	private RadioButton wlanRadio,neverRadio;
	private WlanSettings wlanSetting;

	public interface ListDialogListener {
		public void onItemSelected(int index);
	}

	public ListDialog(BaseActivity context, int theme, String[] items , String cancelText, ListDialogListener listener){
		super(context, theme);
		this.activity = context;
		this.items = items;
		this.cancelText = cancelText;
		this.listener = listener;
		this.showCancel = true;
		this.settingMode = false;
	}
	
	public ListDialog(BaseActivity context, int theme, String[] items , ListDialogListener listener){
		super(context, theme);
		this.activity = context;
		this.items = items;
		this.listener = listener;
		this.showCancel = false;
		this.settingMode = false;
	}
	
	public ListDialog(BaseActivity context, int theme, boolean settingMode, ListDialogListener listener){
		super(context, theme);
		this.activity = context;
		this.listener = listener;
		this.settingMode = settingMode;
		this.showCancel = false;
		this.wlanSetting = new WlanSettings(context);
	}
	
	public void applyTheme(BaseActivity baseActivity) {
		if (contentView != null) {
			contentView.setBackground(baseActivity.getSkinDrawable(R.drawable.bg_listdialog));
		}
		// In setting mode contentView is used without a null check, so this branch must run only
		// after onCreate.
		if(settingMode){
			TextView tx_wlan=contentView.findViewById(R.id.tv_dialog_listpoint_wlan);
			TextView tx_never=contentView.findViewById(R.id.tv_dialog_listpoint_never);
			tx_wlan.setTextAppearance(baseActivity.resolveSkinResId(R.style.common_text_white_click));
			tx_never.setTextAppearance(baseActivity.resolveSkinResId(R.style.common_text_white_click));
			wlanRadio.setButtonDrawable(baseActivity.resolveSkinResId(R.drawable.sche_repeat_check));
			neverRadio.setButtonDrawable(baseActivity.resolveSkinResId(R.drawable.sche_repeat_check));
		}else {
			// Refreshing the adapter makes getView inflate each visible row again and reapply the
			// skin text style, which is how list rows pick up a new skin.
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(showCancel && cancelButton != null) {
				cancelButton.setBackground(activity.getSkinDrawable(R.drawable.bg_btn_details_button));
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		if(settingMode){
			contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list_point, null);
			setContentView(contentView);
			contentView.setBackground(activity.getSkinDrawable(R.drawable.bg_listdialog));
			wlanRadio=contentView.findViewById(activity.resolveSkinResId(R.id.radio_wlan));
			neverRadio=contentView.findViewById(activity.resolveSkinResId(R.id.radio_never));
			// isDownloadOverWlan true checks wlanRadio and false checks neverRadio, so exactly one
			// radio starts checked.
			if(wlanSetting.isDownloadOverWlan()){
				wlanRadio.setChecked(true);
				neverRadio.setChecked(false);
			}else {
				wlanRadio.setChecked(false);
				neverRadio.setChecked(true);
			}
			TextView tx_wlan=contentView.findViewById(R.id.tv_dialog_listpoint_wlan);
			TextView tx_never=contentView.findViewById(R.id.tv_dialog_listpoint_never);
			tx_wlan.setTextAppearance(activity.resolveSkinResId(R.style.common_text_white_click));
			tx_never.setTextAppearance(activity.resolveSkinResId(R.style.common_text_white_click));
			wlanRadio.setButtonDrawable(activity.resolveSkinResId(R.drawable.sche_repeat_check));
			neverRadio.setButtonDrawable(activity.resolveSkinResId(R.drawable.sche_repeat_check));
			// Tapping a row only reports index 0 or 1; the radios do not change until
			// refreshRadios or a new initViews reads WlanSettings again.
			contentView.findViewById(R.id.ll_downloadapp_wlan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener != null)
						listener.onItemSelected(0);
				}
			});
			
			contentView.findViewById(R.id.ll_downloadapp_never).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener != null)
						listener.onItemSelected(1);
				}
			});
		}else {
			// With a cancel button the dialog cannot be closed by back or an outside touch, so the
			// cancel button is the way out; without one the dialog stays cancelable.
			if (showCancel) {
				contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_listbutton_layout, null);
				setCancelable(false);
			} else {
				contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list_layout, null);
				setCancelable(true);
			}
			setContentView(contentView);
			listView = contentView.findViewById(R.id.lv_tadiobutton_dialog);
			contentView.setBackground(activity.getSkinDrawable(R.drawable.bg_listdialog));
			if (showCancel) {
				cancelButton = contentView.findViewById(R.id.btn_radiobutton_dialog_cancle);
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setBackground(activity.getSkinDrawable(R.drawable.bg_btn_details_button));
				cancelButton.setText(cancelText);
				// Cancel only dismisses; the listener is not told.
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
			}
			setupList();
			adjustWindowHeight();
		}
	}
	
	/**
	 * Does nothing unless the dialog was built in setting mode, since wlanSetting and wlanRadio
	 * are set only there.
	 */
	public void refreshRadios(){
		if(wlanSetting!=null&&wlanRadio!=null)
				if(wlanSetting.isDownloadOverWlan()){
					wlanRadio.setChecked(true);
					neverRadio.setChecked(false);
				}else {
					wlanRadio.setChecked(false);
					neverRadio.setChecked(true);
				}
	}
	
	private void setupList() {
		adapter = new ListAdapter(buildItemMaps(items));
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(position);
			}
		});
	}

	/**
	 * Wraps each string in its own map under the key "item", the key getView reads back; {"A","B"}
	 * becomes [{item=A}, {item=B}].
	 */
	private List<Map<String, String>> buildItemMaps(String[] items) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < items.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("item", items[i]);
			list.add(map);
		}
		return list;
	}

	private void adjustWindowHeight() {
		WindowManager manager = activity.getWindowManager();
		if (getWindow() != null) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			if (showCancel) {
				// The window height is the list's height plus the cancel button's height plus the
				// px180 dimension, as StringUtil.getViewHeight reports them; without a cancel
				// button lp.height keeps its current value.
				lp.height = StringUtil.getViewHeight(listView) + StringUtil.getViewHeight(cancelButton) + activity.getResources().getDimensionPixelSize(R.dimen.px180);
			}
			// Caps only the list view, not the window, at 60% of the display height: on a display
			// 1000 px tall, a window height of 700 sets the list height to 600.
			if (lp.height > manager.getDefaultDisplay().getHeight() * 0.6) {
				ViewGroup.LayoutParams para = listView.getLayoutParams();
				para.height = (int) (manager.getDefaultDisplay().getHeight() * 0.6);
				listView.setLayoutParams(para);
			}
			getWindow().setAttributes(lp);
		}
	}

	class ListAdapter extends BaseAdapter {

		private List<Map<String, String>> items;
		ListItemViewHolder holder;

		public ListAdapter(List<Map<String, String>> items) {
			this.items = items;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row instead of reusing convertView and reapplies the skin
			// text style; if the inflater is unavailable, the convertView passed in is returned
			// unchanged.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				if (showCancel) {
					convertView = inflater.inflate(R.layout.item_listdialog, null);
				} else {
					convertView = inflater.inflate(R.layout.item_listdialog_center, null);
				}
				holder = new ListItemViewHolder();
				holder.label = convertView.findViewById(R.id.tv_item_listdialog);
				holder.label.setText(items.get(position).get("item"));
				holder.label.setTextAppearance(activity.resolveSkinResId(R.style.common_text_white_click));
				convertView.setTag(holder);
			}
			return convertView;
		}

		class ListItemViewHolder {
			TextView label;
		}
	}
	
}
