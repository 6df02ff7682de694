/*
 * Shows a help screen as an expandable list of thirteen question groups, each holding answer rows
 * of text and optional images, with a full-screen zoom overlay for larger pictures. onCreate finds
 * the views, then refresh applies skin backgrounds and rebuilds groupTitles and childData through
 * clearData and loadData, and then setupAdapter hands those same two collections to
 * ExpandableAdapter. A later skinChange runs refresh again, which refills the shared collections
 * in place and notifies the adapter. Tapping a type-2 answer image opens zoomLayout with a picture
 * chosen by getZoomPicRes from 1-based group and child numbers. Tapping the zoomed picture or
 * pressing back hides the overlay again.
 */
package com.priratia.svwentrynaviapp.about;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User_ManualActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag passed to Logger by loadData, the image click listener and getZoomPicRes.
	 */
	private String tag = "User_ManualActivityTag";
	private Context context;
	private TextView titleText;
	private ImageView backButton;
	private ExpandableListView expandList;
	/**
	 * Index i holds the title of question group i. The adapter keeps a reference to this list, so
	 * it is cleared and refilled in place and never reassigned.
	 */
	private List<String> groupTitles = new ArrayList<String>();
	/**
	 * Keys 0 to 12 line up with the groupTitles indices. The adapter calls
	 * childData.get(groupPosition) and then works on the result, so every group index needs a key
	 * here.
	 */
	private Map<Integer, List<AnswerItem>> childData = new HashMap<Integer, List<AnswerItem>>();
	private ExpandableAdapter adapter;
	/**
	 * The visibility of this overlay is the only zoom state. The image click listener, the zoom
	 * click listener and onKeyDown all check it before acting.
	 */
	private RelativeLayout zoomLayout;
	public  ZoomImageView zoomImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here. initViews must run before refresh because refresh uses
		// backButton. refresh must run before setupAdapter so the collections are full when the
		// adapter is built. On this first refresh the adapter is still null, so its notify step is
		// skipped.
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_user_manual);
		initViews();
		refresh();
		setupAdapter();
	}

	private void initViews() {
		setStatusBarMargin(findViewById(R.id.common_title), context);
		titleText = findViewById(R.id.tv_common_title_text);
		titleText.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Headline));
		// The shared title bar has a cb_common_title_all view that this screen hides.
		findViewById(R.id.cb_common_title_all).setVisibility(View.GONE);
		backButton = findViewById(R.id.ll_common_title_back);
		backButton.setOnClickListener(this);
		expandList = findViewById(R.id.expendlist_user);
		zoomLayout = findViewById(R.id.ll_zoom);
		zoomImage = findViewById(R.id.img_zoom);
		// Centres the zoom view on half the width and half the height from the window attributes.
		// The same values are set again after each close and each open.
		zoomImage.setCenter(getWindow().getAttributes().width/2, getWindow().getAttributes().height/2);
		zoomImage.setClickListener(new ZoomImageView.ClickListener() {
			@Override
			public void onClick() {
				// Tapping the zoomed picture closes the overlay and re-centres it, so the next
				// image opens from the middle.
				if(zoomLayout.getVisibility()==View.VISIBLE){
					zoomLayout.setVisibility(View.GONE);
				}
				zoomImage.setCenter(getWindow().getAttributes().width/2, getWindow().getAttributes().height/2);
			}
		});
	}

	/**
	 * Only appends and never clears. Call it after clearData, as refresh does, or every title and
	 * answer list would appear twice. Each answer list is stored under the 0-based index of its
	 * group.
	 */
	private void loadData() {
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q1));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q2));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q3));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q4));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q5));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q6));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q7));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q8));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q9));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q10));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q11));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q12));
		groupTitles.add(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_Q13));

		//第一条
		List<AnswerItem> answers1 = new ArrayList<AnswerItem>();
		// Type 1 rows use the child1 layout, and their images are never clickable. Type 2 rows use
		// the child2 layout, and a non-zero image on such a row opens the zoom overlay.
		AnswerItem item1_1 = new AnswerItem();
		item1_1.setType(1);//子条目类型
		item1_1.setImageRes(0);//图片，为0时不显示
		item1_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A11));//答案
		answers1.add(item1_1);
		AnswerItem item1_2 = new AnswerItem();
		item1_2.setType(1);
		item1_2.setImageRes(R.drawable.img_answer1_1);
		item1_2.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_SA12));
		answers1.add(item1_2);
		AnswerItem item1_3 = new AnswerItem();
		item1_3.setType(1);
		item1_3.setImageRes(R.drawable.img_answer1_2);
		item1_3.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A13));
		answers1.add(item1_3);
		// Key 0 pairs these answers with the first title added above.
		childData.put(0, answers1);
		//第二条
		List<AnswerItem> answers2 = new ArrayList<AnswerItem>();
		AnswerItem item2_1 = new AnswerItem();
		item2_1.setType(1);
        item2_1.setImageRes(0);
        item2_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A21));
        answers2.add(item2_1);

        AnswerItem item2_2 = new AnswerItem();
        item2_2.setType(2);
        // isEnglish picks the imge_ drawable for English and the img_ drawable otherwise. Some
        // images also go through resolveSkinResId, but the ones set directly keep the same
        // drawable id across skin rebuilds.
        if(StringUtil.isEnglish(context)){
        	item2_2.setImageRes(resolveSkinResId(R.drawable.imge_answer2_1));
        }else{
        	item2_2.setImageRes(resolveSkinResId(R.drawable.img_answer2_1));
        }
        item2_2.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A22));
        answers2.add(item2_2);

        AnswerItem item2_3 = new AnswerItem();
        item2_3.setType(2);
        if(StringUtil.isEnglish(context)){
        	item2_3.setImageRes(R.drawable.imge_answer2_2);
        }else{
        	item2_3.setImageRes(R.drawable.img_answer2_2);
        }
        item2_3.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A23));
        answers2.add(item2_3);

        AnswerItem item2_4 = new AnswerItem();
        item2_4.setType(2);
        if(StringUtil.isEnglish(context)){
        	item2_4.setImageRes(R.drawable.imge_answer2_3);
        }else{
        	item2_4.setImageRes(R.drawable.img_answer2_3);
        }
        item2_4.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A24));
        answers2.add(item2_4);

        AnswerItem item2_5 = new AnswerItem();
        item2_5.setType(2);
        if(StringUtil.isEnglish(context)){
        	item2_5.setImageRes(R.drawable.imge_answer2_4);
        }else{
        	item2_5.setImageRes(R.drawable.img_answer2_4);
        }
        item2_5.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A25));
        answers2.add(item2_5);
		// Items 2 to 5 of this group are type 2. getZoomPicRes group 2 therefore handles children
		// 2 to 5 and has no case for the text-only child 1.
		childData.put(1, answers2);
		//第三条
		List<AnswerItem> answers3 = new ArrayList<AnswerItem>();
		AnswerItem item3_1 = new AnswerItem();
		item3_1.setType(2);
		if(StringUtil.isEnglish(context)){
        	item3_1.setImageRes(R.drawable.imge_answer3_1);
        }else{
        	item3_1.setImageRes(R.drawable.img_answer3_1);
        }
		item3_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A31));
        answers3.add(item3_1);

        AnswerItem item3_2 = new AnswerItem();
        item3_2.setType(2);
        if(StringUtil.isEnglish(context)){
        	item3_2.setImageRes(R.drawable.imge_answer3_2);
        }else{
        	item3_2.setImageRes(R.drawable.img_answer3_2);
        }
        item3_2.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A32));
        answers3.add(item3_2);

        AnswerItem item3_3 = new AnswerItem();
        item3_3.setType(2);
        if(StringUtil.isEnglish(context)){
        	item3_3.setImageRes(R.drawable.imge_answer3_3);
        }else{
        	item3_3.setImageRes(R.drawable.img_answer3_3);
        }
        item3_3.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A33));
        answers3.add(item3_3);

        AnswerItem item3_4 = new AnswerItem();
        item3_4.setType(2);
        if(StringUtil.isEnglish(context)){
        	item3_4.setImageRes(R.drawable.imge_answer3_4);
        }else{
        	item3_4.setImageRes(R.drawable.img_answer3_4);
        }
        item3_4.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A34));
        answers3.add(item3_4);

        AnswerItem item3_5 = new AnswerItem();
        item3_5.setType(2);
        if(StringUtil.isEnglish(context)){
        	item3_5.setImageRes(R.drawable.imge_answer3_5);
        }else{
        	item3_5.setImageRes(R.drawable.img_answer3_5);
        }
        item3_5.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A35));
        answers3.add(item3_5);
		childData.put(2, answers3);
		//第四条
		List<AnswerItem> answers4 = new ArrayList<AnswerItem>();
		AnswerItem item4_1 = new AnswerItem();
		item4_1.setType(2);
		if(StringUtil.isEnglish(context)){
        	item4_1.setImageRes(R.drawable.imge_answer4_1);
        }else{
        	item4_1.setImageRes(R.drawable.img_answer4_1);
        }
		item4_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A41));
        answers4.add(item4_1);

        AnswerItem item4_2 = new AnswerItem();
        item4_2.setType(2);
        if(StringUtil.isEnglish(context)){
        	item4_2.setImageRes(R.drawable.imge_answer4_2);
        }else{
        	item4_2.setImageRes(R.drawable.img_answer4_2);
        }
        item4_2.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A42));
        answers4.add(item4_2);

        AnswerItem item4_3 = new AnswerItem();
        item4_3.setType(2);
        if(StringUtil.isEnglish(context)){
        	item4_3.setImageRes(R.drawable.imge_answer4_3);
        }else{
        	item4_3.setImageRes(R.drawable.img_answer4_3);
        }
        item4_3.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A43));
        answers4.add(item4_3);

        AnswerItem item4_4 = new AnswerItem();
        item4_4.setType(2);
        if(StringUtil.isEnglish(context)){
        	item4_4.setImageRes(R.drawable.imge_answer4_4);
        }else{
        	item4_4.setImageRes(R.drawable.img_answer4_4);
        }
        item4_4.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A44));
        answers4.add(item4_4);

        AnswerItem item4_5 = new AnswerItem();
        item4_5.setType(2);
        if(StringUtil.isEnglish(context)){
        	item4_5.setImageRes(R.drawable.imge_answer4_5);
        }else{
        	item4_5.setImageRes(R.drawable.img_answer4_5);
        }
        item4_5.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A45));
        answers4.add(item4_5);
		childData.put(3, answers4);
		//第五条
		List<AnswerItem> answers5 = new ArrayList<AnswerItem>();
		AnswerItem item5_1 = new AnswerItem();
		// Type 1 rows here, so these two images are not zoomable. getChildView centres the text
		// only for child positions 1 and 2 of group index 4, which are these image rows.
		item5_1.setType(1);
	    item5_1.setImageRes(0);
	    item5_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A51));
	    answers5.add(item5_1);

	    AnswerItem item5_2 = new AnswerItem();
	    item5_2.setType(1);
	    if(StringUtil.isEnglish(context)){
        	item5_2.setImageRes(resolveSkinResId(R.drawable.imge_answer5_1));
        }else{
        	item5_2.setImageRes(resolveSkinResId(R.drawable.img_answer5_1));
        }
	    item5_2.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A52));
	    answers5.add(item5_2);

	    AnswerItem item5_3 = new AnswerItem();
	    item5_3.setType(1);
	    if(StringUtil.isEnglish(context)){
        	item5_3.setImageRes(R.drawable.imge_answer5_2);
        }else{
        	item5_3.setImageRes(R.drawable.img_answer5_2);
        }
	    item5_3.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A53));
	    answers5.add(item5_3);
		childData.put(4, answers5);
		//第六条
		List<AnswerItem> answers6 = new ArrayList<AnswerItem>();
		AnswerItem item6_1 = new AnswerItem();
		item6_1.setType(1);
		if(StringUtil.isEnglish(context)){
        	item6_1.setImageRes(resolveSkinResId(R.drawable.imge_answer6_1));
        }else{
        	item6_1.setImageRes(resolveSkinResId(R.drawable.img_answer6_1));
        }
		item6_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A61));
	    answers6.add(item6_1);
		childData.put(5, answers6);
		//第七条
		List<AnswerItem> answers7 = new ArrayList<AnswerItem>();
		AnswerItem item7_1 = new AnswerItem();
		item7_1.setType(1);
		if(StringUtil.isEnglish(context)){
        	item7_1.setImageRes(resolveSkinResId(R.drawable.imge_answer7_1));
        }else{
        	item7_1.setImageRes(resolveSkinResId(R.drawable.img_answer7_1));
        }
		item7_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A71));
	    answers7.add(item7_1);
		childData.put(6, answers7);
		//第八条
		List<AnswerItem> answers8 = new ArrayList<AnswerItem>();
		AnswerItem item8_1 = new AnswerItem();
		// Groups 8 and 11 (1-based) each have a single type-2 child, so getZoomPicRes returns
		// their large image without checking the child number.
		item8_1.setType(2);
		if(StringUtil.isEnglish(context)){
        	item8_1.setImageRes(resolveSkinResId(R.drawable.imge_answer8_1));
        }else{
        	item8_1.setImageRes(resolveSkinResId(R.drawable.img_answer8_1));
        }
		item8_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A81));
	    answers8.add(item8_1);
		childData.put(7, answers8);
		//第九条
		List<AnswerItem> answers9 = new ArrayList<AnswerItem>();
		AnswerItem item9_1 = new AnswerItem();
		item9_1.setType(2);
		if(StringUtil.isEnglish(context)){
        	item9_1.setImageRes(resolveSkinResId(R.drawable.imge_answer9_1));
        }else{
        	item9_1.setImageRes(resolveSkinResId(R.drawable.img_answer9_1));
        }
		item9_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A91));
	    answers9.add(item9_1);
	    AnswerItem item9_2 = new AnswerItem();
	    item9_2.setType(2);
	    if(StringUtil.isEnglish(context)){
        	item9_2.setImageRes(resolveSkinResId(R.drawable.imge_answer9_2));
        }else{
        	item9_2.setImageRes(resolveSkinResId(R.drawable.img_answer9_2));
        }
	    item9_2.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A92));
	    answers9.add(item9_2);
	    AnswerItem item9_3 = new AnswerItem();
	    item9_3.setType(2);
	    if(StringUtil.isEnglish(context)){
        	item9_3.setImageRes(resolveSkinResId(R.drawable.imge_answer9_3));
        }else{
        	item9_3.setImageRes(resolveSkinResId(R.drawable.img_answer9_3));
        }
	    item9_3.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A93));
	    answers9.add(item9_3);
	    AnswerItem item9_4 = new AnswerItem();
	    item9_4.setType(2);
	    if(StringUtil.isEnglish(context)){
        	item9_4.setImageRes(resolveSkinResId(R.drawable.imge_answer9_4));
        }else{
        	item9_4.setImageRes(resolveSkinResId(R.drawable.img_answer9_4));
        }
	    item9_4.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A94));
	    answers9.add(item9_4);
		childData.put(8, answers9);
		//第十条
		List<AnswerItem> answers10 = new ArrayList<AnswerItem>();
		AnswerItem item10_1 = new AnswerItem();
		// Rows 1, 2 and 4 of this group are type 1 and row 4 has an image. Only rows 3 and 5 are
		// type 2, which is why getZoomPicRes group 10 handles just children 3 and 5.
		item10_1.setType(1);
		item10_1.setImageRes(0);
		item10_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A101));
	    answers10.add(item10_1);
	    AnswerItem item10_2 = new AnswerItem();
		item10_2.setType(1);
		item10_2.setImageRes(0);
		item10_2.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A102));
	    answers10.add(item10_2);
	    AnswerItem item10_3 = new AnswerItem();
	    item10_3.setType(2);
	    if(StringUtil.isEnglish(context)){
        	item10_3.setImageRes(resolveSkinResId(R.drawable.imge_answer10_1));
        }else{
        	item10_3.setImageRes(resolveSkinResId(R.drawable.img_answer10_1));
        }
	    item10_3.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A103));
	    answers10.add(item10_3);
	    AnswerItem item10_4 = new AnswerItem();
	    item10_4.setType(1);
	    if(StringUtil.isEnglish(context)){
        	item10_4.setImageRes(resolveSkinResId(R.drawable.imge_answer10_2));
        }else{
        	item10_4.setImageRes(resolveSkinResId(R.drawable.img_answer10_2));
        }
	    item10_4.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A104));
	    answers10.add(item10_4);
	    AnswerItem item10_5 = new AnswerItem();
	    item10_5.setType(2);
	    if(StringUtil.isEnglish(context)){
        	item10_5.setImageRes(resolveSkinResId(R.drawable.imge_answer10_3));
        }else{
        	item10_5.setImageRes(resolveSkinResId(R.drawable.img_answer10_3));
        }
	    item10_5.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A105));
	    answers10.add(item10_5);
		childData.put(9, answers10);
		//第11条
		List<AnswerItem> answers11 = new ArrayList<AnswerItem>();
		AnswerItem item11_1 = new AnswerItem();
        item11_1.setType(2);
        if(StringUtil.isEnglish(context)){
        	item11_1.setImageRes(resolveSkinResId(R.drawable.imge_answer11_1));
        }else{
        	item11_1.setImageRes(resolveSkinResId(R.drawable.img_answer11_1));
        }
        item11_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A111));
        answers11.add(item11_1);
		childData.put(10, answers11);
		//第12条
		List<AnswerItem> answers12 = new ArrayList<AnswerItem>();
		AnswerItem item12_1 = new AnswerItem();
		item12_1.setType(1);
		item12_1.setImageRes(0);
		item12_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A121));
		answers12.add(item12_1);
		AnswerItem item12_2 = new AnswerItem();
		item12_2.setType(1);
		item12_2.setImageRes(0);
		item12_2.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A122));
		answers12.add(item12_2);
		AnswerItem item12_3 = new AnswerItem();
		item12_3.setType(2);
		if(StringUtil.isEnglish(context)){
        	// Groups 12 and 13 share the svw_answer12_1 and answer12_2 pictures here.
        	// getZoomPicRes reuses the matching large pictures for children 3 and 4 of both
        	// groups.
        	item12_3.setImageRes(resolveSkinResId(R.drawable.imge_svw_answer12_1));
        }else{
        	item12_3.setImageRes(resolveSkinResId(R.drawable.img_svw_answer12_1));
        }
		item12_3.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A123));
		answers12.add(item12_3);
		AnswerItem item12_4 = new AnswerItem();
		item12_4.setType(2);
		if(StringUtil.isEnglish(context)){
        	item12_4.setImageRes(resolveSkinResId(R.drawable.imge_answer12_2));
        }else{
        	item12_4.setImageRes(resolveSkinResId(R.drawable.img_answer12_2));
        }
		item12_4.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A124));
		answers12.add(item12_4);
		AnswerItem item12_5 = new AnswerItem();
		item12_5.setType(2);
		if(StringUtil.isEnglish(context)){
        	item12_5.setImageRes(resolveSkinResId(R.drawable.imge_answer12_3));
        }else{
        	item12_5.setImageRes(resolveSkinResId(R.drawable.img_answer12_3));
        }
		item12_5.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A125));
		answers12.add(item12_5);
		AnswerItem item12_6 = new AnswerItem();
		item12_6.setType(2);
		if(StringUtil.isEnglish(context)){
        	item12_6.setImageRes(resolveSkinResId(R.drawable.imge_answer12_4));
        }else{
        	item12_6.setImageRes(resolveSkinResId(R.drawable.img_answer12_4));
        }
		item12_6.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A126));
		answers12.add(item12_6);
		childData.put(11, answers12);
		//第13条
		List<AnswerItem> answers13 = new ArrayList<AnswerItem>();
		AnswerItem item13_1 = new AnswerItem();
		item13_1.setType(1);
		item13_1.setImageRes(0);
		item13_1.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A131));
		answers13.add(item13_1);
		AnswerItem item13_2 = new AnswerItem();
		item13_2.setType(1);
		item13_2.setImageRes(0);
		item13_2.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A132));
		answers13.add(item13_2);
		AnswerItem item13_3 = new AnswerItem();
		item13_3.setType(2);
		if(StringUtil.isEnglish(context)){
        	item13_3.setImageRes(resolveSkinResId(R.drawable.imge_svw_answer12_1));
        }else{
        	item13_3.setImageRes(resolveSkinResId(R.drawable.img_svw_answer12_1));
        }
		item13_3.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A133));
		answers13.add(item13_3);
		AnswerItem item13_4 = new AnswerItem();
		item13_4.setType(2);
		if(StringUtil.isEnglish(context)){
        	item13_4.setImageRes(resolveSkinResId(R.drawable.imge_answer12_2));
        }else{
        	item13_4.setImageRes(resolveSkinResId(R.drawable.img_answer12_2));
        }
		item13_4.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A134));
		answers13.add(item13_4);
		AnswerItem item13_5 = new AnswerItem();
		item13_5.setType(2);
		if(StringUtil.isEnglish(context)){
        	item13_5.setImageRes(resolveSkinResId(R.drawable.imge_answer13_3));
        }else{
        	item13_5.setImageRes(resolveSkinResId(R.drawable.img_answer13_3));
        }
		item13_5.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A135));
		answers13.add(item13_5);
		AnswerItem item13_6 = new AnswerItem();
		item13_6.setType(2);
		if(StringUtil.isEnglish(context)){
        	item13_6.setImageRes(resolveSkinResId(R.drawable.imge_answer13_4));
        }else{
        	item13_6.setImageRes(resolveSkinResId(R.drawable.img_answer13_4));
        }
		item13_6.setText(StringUtil.getString(context, R.string.LANG_USER_HANDBOOK_A136));
		answers13.add(item13_6);
		childData.put(12, answers13);
		// With the data above this logs 13, one entry per title.
		Logger.log(tag,"childData over:"+childData.size());
	}

	private void setupAdapter() {
		adapter = new ExpandableAdapter(this, groupTitles, childData);
		// Removes the list's built-in expand indicator. getGroupView draws its own up or down
		// arrow instead.
		expandList.setGroupIndicator(null);	
		expandList.setAdapter(adapter);
		// Registers the list so that long presses request a context menu from this activity.
		registerForContextMenu(expandList);
	}

	@Override
	public void onClick(View v) {
		// Only the back button in the title bar has this activity as its click listener.
		switch (v.getId()) {
		case R.id.ll_common_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置二级item条目 适配器
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<String> groupTitles;
		private Map<Integer, List<AnswerItem>> childData;

		/**
		 * Stores references, not copies, of the activity's list and map. That is why refresh can
		 * rebuild the data in place and then call notifyDataSetChanged.
		 */
		public ExpandableAdapter(Context context, List<String> groupTitles, Map<Integer, List<AnswerItem>> childData) {
			this.context = context;
			this.groupTitles = groupTitles;
			this.childData = childData;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Same lookup pattern as getChildView: first the group's list from the map, then the
			// row by position.
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id is the position within the group. BaseExpandableListAdapter combines it with
			// the group id, so rows in different groups still get different combined ids.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Inflates a fresh view and holder on every call and ignores convertView. A recycled
			// row inflated from the other type's layout is therefore never reused for the wrong
			// type.
			ChildViewHolder holder = new ChildViewHolder();
			switch (childData.get(groupPosition).get(childPosition).getType()) {
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.item_usermanual_child1_layout, null);
				holder.image = convertView.findViewById(R.id.img_item_usermanual_answer1);
				holder.text = convertView.findViewById(R.id.tv_item_usermanual_answer1);
				holder.frameTop = convertView.findViewById(R.id.img_answer1_frame_top);
				holder.frameBottom = convertView.findViewById(R.id.img_answer1_frame_bottom);
				holder.container = convertView.findViewById(R.id.ll_child1);
				break;
			case 2:
				convertView = LayoutInflater.from(context).inflate(R.layout.item_usermanual_child2_layout, null);
				holder.image = convertView.findViewById(R.id.img_item_usermanual_answer2);
				holder.text = convertView.findViewById(R.id.tv_item_usermanual_answer2);
				holder.frameTop = convertView.findViewById(R.id.img_answer2_frame_top);
				holder.frameBottom = convertView.findViewById(R.id.img_answer2_frame_bottom);
				holder.container = convertView.findViewById(R.id.ll_child2);
				break;
			// Only types 1 and 2 fill the holder, and loadData sets no other type value.
			default:
				break;
			}
			// An image id of 0 means the row shows text only.
			if (childData.get(groupPosition).get(childPosition).getImageRes() == 0) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setImageResource(childData.get(groupPosition).get(childPosition).getImageRes());
				holder.image.setVisibility(View.VISIBLE);
				// The listener captures the final groupPosition and childPosition of this row, so
				// each image opens its own zoom picture.
				if(childData.get(groupPosition).get(childPosition).getType()==2){
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Acts only while the overlay is hidden, so extra taps while it is
							// open do nothing.
							if(zoomLayout.getVisibility() == View.GONE){
								zoomLayout.setVisibility(View.VISIBLE);
								Logger.log(tag, "setOnClickListener "+groupPosition+" "+childPosition);
								// Converts 0-based positions into the 1-based numbers that
								// getZoomPicRes switches on. For example, group index 1 and child
								// index 1 (item2_2) become (2, 2), which gives imgbe_answer2_1 in
								// English or imgb_answer2_1 otherwise.
								int res = getZoomPicRes(groupPosition+1, childPosition+1);
								// getZoomPicRes returns 0 for pairs it does not list. In that case
								// the overlay is already visible but keeps whatever bitmap it
								// showed last.
								if(res!=0){
									// Decodes the full bitmap from resources each time the overlay
									// opens. No decoded bitmap is kept between taps.
									zoomImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), res));
									zoomImage.setCenter(getWindow().getAttributes().width/2, getWindow().getAttributes().height/2);
								}
							}
						}
					});
				}
			}
			// Only the two image rows of the fifth group get centred text. Every other row is
			// left-aligned, and both cases are set explicitly because the gravity comes from the
			// freshly inflated layout.
			if(groupPosition==4 && (childPosition==1 || childPosition==2)){
				holder.text.setGravity(Gravity.CENTER);
			}else{
				holder.text.setGravity(Gravity.LEFT);
			}
			holder.text.setText(childData.get(groupPosition).get(childPosition).getText());
			//根据子条目在组内的位置设置边框和边距
			if(childData.get(groupPosition).size()==1){
				holder.frameTop.setVisibility(View.VISIBLE);
				// The bottom frame is hidden only for a single-row group that is also the final
				// group, which is index 12 with thirteen groups.
				if(groupPosition==childData.size()-1){
					holder.frameBottom.setVisibility(View.GONE);
				}else{
					holder.frameBottom.setVisibility(View.VISIBLE);
				}
				// The cast requires the container's layout params to be
				// RelativeLayout.LayoutParams. getDimension returns float pixels, which the int
				// casts truncate.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.container.getLayoutParams();
				layoutParams.setMargins((int)getResources().getDimension(R.dimen.px30), 
						(int)getResources().getDimension(R.dimen.px60), 
						(int)getResources().getDimension(R.dimen.px30), 
						(int)getResources().getDimension(R.dimen.px60));
				holder.container.setLayoutParams(layoutParams);
			}else{
				if (childPosition == 0) {
					holder.frameTop.setVisibility(View.VISIBLE);
					holder.frameBottom.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.container.getLayoutParams();
					layoutParams.setMargins((int)getResources().getDimension(R.dimen.px30), 
							(int)getResources().getDimension(R.dimen.px60), 
							(int)getResources().getDimension(R.dimen.px30), 
							(int)getResources().getDimension(R.dimen.px30));
					holder.container.setLayoutParams(layoutParams);
				} else if (childPosition == childData.get(groupPosition).size() - 1) {
					holder.frameTop.setVisibility(View.GONE);
					holder.frameBottom.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.container.getLayoutParams();
					layoutParams.setMargins((int)getResources().getDimension(R.dimen.px30), 
							(int)getResources().getDimension(R.dimen.px15), 
							(int)getResources().getDimension(R.dimen.px30), 
							(int)getResources().getDimension(R.dimen.px60));
					holder.container.setLayoutParams(layoutParams);
				} else {
					holder.frameTop.setVisibility(View.GONE);
					holder.frameBottom.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.container.getLayoutParams();
					layoutParams.setMargins((int)getResources().getDimension(R.dimen.px30), 
							(int)getResources().getDimension(R.dimen.px30), 
							(int)getResources().getDimension(R.dimen.px30), 
							(int)getResources().getDimension(R.dimen.px30));
					holder.container.setLayoutParams(layoutParams);
				} 
			}
		
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if groupPosition has no key in childData, so the map's keys must cover every
			// group index.
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupTitles.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group ids are positions. This is consistent with hasStableIds because refresh
			// rebuilds the groups in the same order.
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			// The group count comes from the titles. childData must have a matching key for each
			// title index.
			return groupTitles.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// Group rows all share one layout, so unlike child rows they are recycled, with the
			// holder kept in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_usermanual_group_layout, null);
				holder = new GroupViewHolder();
				holder.arrow = convertView.findViewById(R.id.img_usermanual_down);
				holder.title = convertView.findViewById(R.id.tv_item_usermanual_question);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// The arrow is resolved through resolveSkinResId on every bind, so a skin change shows
			// up after notifyDataSetChanged.
			if(isExpanded){
				holder.arrow.setImageResource(resolveSkinResId(R.drawable.btn_up));
			} else {
				holder.arrow.setImageResource(resolveSkinResId(R.drawable.btn_down));
			}
			holder.title.setText(groupTitles.get(groupPosition));
			return convertView;
		}
		
		@Override
		public boolean hasStableIds() {
			// Safe to return true here because the ids are positional and refresh rebuilds the
			// groups and children in the same order.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Every child row can be selected, whatever its type or image.
			return true;
		}

		private class GroupViewHolder {
			ImageView arrow;
			TextView title;
		}

		private class ChildViewHolder {
			ImageView image;
			TextView text;
			ImageView frameTop;
			ImageView frameBottom;
			RelativeLayout container;
		}
	}
	
	/**
	 * Maps a 1-based group and child number to a large drawable for the zoom overlay, and returns
	 * 0 for any pair not listed. Groups 8 and 11 ignore child because each has one row. The cases
	 * for groups 2, 3 and 4 use plain drawable ids, while later groups go through
	 * resolveSkinResId. For example, (12, 3) gives the imgbe_svw_answer12_1 or imgb_svw_answer12_1
	 * id after that resolution.
	 */
	private int getZoomPicRes(int group,int child){
		Logger.log(tag, "getCurrentZoomPic "+group+" "+child);
		int res = 0;
		switch (group) {
		case 2:
			switch (child) {
			case 2:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer2_1:R.drawable.imgb_answer2_1;
				break;
			case 3:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer2_2:R.drawable.imgb_answer2_2;
				break;
			case 4:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer2_3:R.drawable.imgb_answer2_3;
				break;
			case 5:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer2_4:R.drawable.imgb_answer2_4;
				break;
			}
			break;
		case 3:
			switch (child) {
			case 1:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer3_1:R.drawable.imgb_answer3_1;
				break;
			case 2:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer3_2:R.drawable.imgb_answer3_2;
				break;
			case 3:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer3_3:R.drawable.imgb_answer3_3;
				break;
			case 4:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer3_4:R.drawable.imgb_answer3_4;
				break;
			case 5:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer3_5:R.drawable.imgb_answer3_5;
				break;
			}
			break;
		case 4:
			switch (child) {
			case 1:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer4_1:R.drawable.imgb_answer4_1;
				break;
			case 2:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer4_2:R.drawable.imgb_answer4_2;
				break;
			case 3:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer4_3:R.drawable.imgb_answer4_3;
				break;
			case 4:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer4_4:R.drawable.imgb_answer4_4;
				break;
			case 5:
				res = StringUtil.isEnglish(context)?R.drawable.imgbe_answer4_5:R.drawable.imgb_answer4_5;
				break;
			}
			break;
		case 8:
			// Any child number reaches this case. loadData gives group 8 only one row.
			res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer8_1):resolveSkinResId(R.drawable.imgb_answer8_1);
			break;
		case 9:
			switch (child) {
			case 1:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer9_1):resolveSkinResId(R.drawable.imgb_answer9_1);
				break;
			case 2:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer9_2):resolveSkinResId(R.drawable.imgb_answer9_2);
				break;
			case 3:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer9_3):resolveSkinResId(R.drawable.imgb_answer9_3);
				break;
			case 4:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer9_4):resolveSkinResId(R.drawable.imgb_answer9_4);
				break;
			}
			break;
		// Children 1, 2 and 4 of this group are type 1 and never call this method, so they have no
		// case here.
		case 10:
			switch (child) {
			case 3:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer10_1):resolveSkinResId(R.drawable.imgb_answer10_1);
				break;
			case 5:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer10_3):resolveSkinResId(R.drawable.imgb_answer10_3);
				break;
			}
			break;
		case 11:
			res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer11_1):resolveSkinResId(R.drawable.imgb_answer11_1);
			break;
		case 12:
			switch (child) {
			case 3:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_svw_answer12_1):resolveSkinResId(R.drawable.imgb_svw_answer12_1);
				break;
			case 4:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer12_2):resolveSkinResId(R.drawable.imgb_answer12_2);
				break;
			case 5:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer12_3):resolveSkinResId(R.drawable.imgb_answer12_3);
				break;
			case 6:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer12_4):resolveSkinResId(R.drawable.imgb_answer12_4);
				break;
			}
			break;
		case 13:
			switch (child) {
			case 3:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_svw_answer12_1):resolveSkinResId(R.drawable.imgb_svw_answer12_1);
				break;
			case 4:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer12_2):resolveSkinResId(R.drawable.imgb_answer12_2);
				break;
			case 5:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer13_3):resolveSkinResId(R.drawable.imgb_answer13_3);
				break;
			case 6:
				res = StringUtil.isEnglish(context)?resolveSkinResId(R.drawable.imgbe_answer13_4):resolveSkinResId(R.drawable.imgb_answer13_4);
				break;
			}
			break;
		}
		return res;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts; repeats from a held key fall through to super. A press
		// first closes the zoom overlay if it is open, and only a press with the overlay closed
		// finishes the activity. Returning true keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(zoomLayout.getVisibility() == View.VISIBLE ){
				zoomLayout.setVisibility(View.GONE);
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void skinChange(boolean isSk) {
		refresh();
	}
	
	/**
	 * Sets the title and page backgrounds for the current skin, then clears and reloads the data
	 * so that images chosen through resolveSkinResId follow the new skin. The adapter is notified
	 * only once it exists. It is still null during onCreate's call, which happens before
	 * setupAdapter.
	 */
	private void refresh(){
		findViewById(R.id.ll_user_top).setBackground(getSkinDrawable(R.drawable.bg_common_title));
		findViewById(R.id.activity_usermanual_back).setBackground(getSkinDrawable(R.drawable.bg_normal1));
		backButton.setImageResource(resolveSkinResId(R.drawable.btn_last));
		clearData();
		loadData();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears the collections in place rather than replacing them, because the adapter holds the
	 * same list and map instances.
	 */
	private void clearData(){
		if(groupTitles!=null){
			groupTitles.clear();
		}
		if(childData!=null){
			childData.clear();
		}
	}
	
}
