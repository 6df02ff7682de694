/*
 * Shows a skinned loading panel with a message and, unless disabled, an animated logo. initViews
 * builds the content both in onCreate and again after every show. Each show therefore inflates a
 * fresh layout, restarts the animation and resets the text to the constructor message.
 */
package com.priratia.svwentrynaviapp.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;

public class LoadingDialog extends Dialog{

	private ImageView logoImage;
	private TextView tip;
	private String message;
	private boolean animated;
	private Activity activity;
	private RelativeLayout dialogView;
	
	/**
	 * Animation is on by default with this constructor.
	 */
	public LoadingDialog(Activity context, int theme, String message){
		super(context, theme);
		this.activity = context;
		this.message = message;
		this.animated = true;
	}
	
	public LoadingDialog(Activity context, int theme, String message, boolean animated){
		super(context, theme);
		this.activity = context;
		this.message = message;
		this.animated = animated;
	}
	
	/**
	 * Null-guarded, so it is a no-op before the views exist.
	 */
	public void applyTheme(BaseActivity baseActivity) {
		if(baseActivity != null) {
			if(dialogView != null) {
				dialogView.setBackground(baseActivity.getSkinDrawable(R.drawable.bg_loading));
			}
			if(logoImage != null) {
				logoImage.setImageResource(baseActivity.resolveSkinResId(R.drawable.img_map_loading));
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	public void show() {
		super.show();
		
		// super.show() runs onCreate on the first show, so the first show builds the views twice;
		// later shows rebuild them once.
		initViews();
	}

	private void initViews() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading_layout, null);
		setContentView(contentView);
		dialogView = contentView.findViewById(R.id.dialog_view);
		logoImage = contentView.findViewById(R.id.img_loading);
		tip = contentView.findViewById(R.id.tv_loading_dialog);
		// The activity is cast to BaseActivity here, so it must be one even though the
		// constructors accept any Activity.
		dialogView.setBackgroundResource(((BaseActivity) activity).resolveSkinResId(R.drawable.bg_loading));
		logoImage.setImageResource(((BaseActivity) activity).resolveSkinResId(R.drawable.img_map_loading));
		if(animated){
			logoImage.setVisibility(View.VISIBLE);
			startSpinner();
		}else {
			logoImage.setVisibility(View.GONE);
		}
		tip.setText(message);
	}

	/**
	 * Changes only the label, not the stored message, so the next show() restores the constructor
	 * text; tip exists only after initViews has run, so call this after show.
	 */
	public void setMessage(String message){
		tip.setText(message);
	}

	private void startSpinner(){
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.animation);
		logoImage.startAnimation(animation);
	}
	
}
