/*
 * Runs a point-of-interest search screen: the user types a keyword or taps a category button, and
 * saved search history is shown while the box is empty. Each text change posts searchPoi, which
 * fetches 20 results, puts matching history first and fills resultList, the list that backs
 * PoiResultAdapter in place. Explicit searches (search button, keyboard action, a keyword row, a
 * category) go through searchKeyword, which shows a loading dialog and opens CheckMapActivity with
 * the results. historyList and historyKeywords are rebuilt together by loadHistory. When started
 * with "aboutCalendar", a chosen POI is returned to the caller with result 1 instead of being sent
 * to the car.
 */
package com.priratia.svwentrynaviapp.poisendtocar.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.common.CityTranslator;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.data.HistoryDbManager;
import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.data.model.SearchHistoryItem;
import com.priratia.svwentrynaviapp.fromhu.SendToCarManager;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PermissionCodes;
import com.priratia.svwentrynaviapp.poisendtocar.core.PoiSearchTask;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendCallback;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendManager;
import com.priratia.svwentrynaviapp.poisendtocar.core.PoiUtils;
import com.priratia.svwentrynaviapp.util.NetworkUtil;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.widget.dialog.LoadingDialog;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, PoiResultAdapter.PoiSelectListener,
		ConnectManager.ConnectListenerInterface {

	/**
	 * Created on first use by showSearchDialog and then reused; searchKeyword only opens the map
	 * while this dialog is still showing.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Trimmed text of the search box, or null when the box is empty; searchPoi searches for it and
	 * drops responses whose query string no longer equals it.
	 */
	private String keyword;
	/**
	 * Holds the most recently started search task and is replaced on every search.
	 */
	private PoiSearchTask poiSearchTask;
	private TextView noDataView, moreHistoryView, clearHistoryView, searchButton;
	private ImageView loadingImage, backButton, deleteButton;
	private Activity activity;
	/**
	 * Created with the activity, so searchRunnable runs on the main thread.
	 */
	private Handler handler = new Handler();
	private String logTag = "SearchActivity";
	/**
	 * One entry per history row, a keyword or a POI name, in the same order as historyList, so
	 * filterHistory can use a match's index to pick the history row.
	 */
	private ArrayList<String> historyKeywords = new ArrayList<String>();
	/**
	 * The list the adapter was built with; it is cleared and refilled in place, so replacing the
	 * object would detach it from the list view.
	 */
	private List<SearchHistoryItem> resultList = new ArrayList<SearchHistoryItem>();
	/**
	 * Null until the first loadHistory, which showHistory calls from initData.
	 */
	private List<SearchHistoryItem> historyList;
	private PoiResultAdapter resultAdapter;
	private EditText searchEdit;
	/**
	 * The word of the latest explicit search; results of an older searchKeyword call are ignored
	 * when it no longer matches.
	 */
	private String lastSearchWord;
	private LinearLayout headLayout, twoButtonLayout;
	private NoScrollListView resultListView;
	private List<String> keywordHistory = new ArrayList<String>();
	private boolean fromCalendar = false;// 是否从日历日程界面进入
	/**
	 * True while the box has text; searchPoi results that arrive after the box was emptied are
	 * dropped so they don't overwrite the history view.
	 */
	private boolean inSearch = true;
	private RelativeLayout titleLayout;
	/**
	 * Set by the adapter through onPoiSelected before it forwards a button click to click.
	 */
	private SearchHistoryItem selectedPoi;
	/**
	 * Time of the last send-to-car click, used to ignore repeat clicks within one second.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		activity = this;

		// The order matters: initListeners and applyTheme use the views found here, and initData
		// fills the list and sets view states through them.
		initViews();
		initListeners();
		applyTheme();
		initData();
		// Opens the soft keyboard for the search box 100 ms after creation, from the Timer's own
		// thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) searchEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.showSoftInput(searchEdit, 0);
				}

			}
		}, 100);
	}

	/**
	 * @功能描述 : 初始化所有控件
	 */
	private void initViews() {

		noDataView = findViewById(R.id.tv_search_nodata);
		moreHistoryView = findViewById(R.id.tv_search_morehistory);
		loadingImage = findViewById(R.id.img_search_loading);
		clearHistoryView = findViewById(R.id.tv_search_clear);
		headLayout = findViewById(R.id.lvhead_search);
		twoButtonLayout = findViewById(R.id.ll_search_twobutton);
		resultListView = findViewById(R.id.lv_search);
		backButton = findViewById(R.id.btn_search_back);
		titleLayout = findViewById(R.id.ll_search_alltitle);
		// Uses activity, so the assignment of activity in onCreate must come first.
		setStatusBarMargin(titleLayout, activity);
		searchEdit = findViewById(R.id.edt_search);
		deleteButton = findViewById(R.id.btn_search_delete);
		searchButton = findViewById(R.id.btn_search);
	}

	/**
	 * @功能描述 : 初始化监听器
	 */
	private void initListeners() {
		findViewById(R.id.btn_search_restaurant).setOnClickListener(this);// 餐馆
		findViewById(R.id.btn_search_bank).setOnClickListener(this);// 银行
		findViewById(R.id.btn_search_hotel).setOnClickListener(this);// 宾馆
		findViewById(R.id.btn_search_dealer).setOnClickListener(this);// 经销商
		findViewById(R.id.btn_search_gasstation).setOnClickListener(this);// 加油
		findViewById(R.id.btn_search_scenic).setOnClickListener(this);// 景点
		findViewById(R.id.btn_search_parking).setOnClickListener(this);// 停车
		findViewById(R.id.btn_search_mall).setOnClickListener(this);// 商场
		findViewById(R.id.btn_search_toliet).setOnClickListener(this);// 卫生间
		moreHistoryView.setOnClickListener(this);
		clearHistoryView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Initial mall/dealer choice; onResume and onConnectChanged switch it by connection state.
		findViewById(R.id.btn_search_dealer).setVisibility(View.GONE);
		findViewById(R.id.btn_search_mall).setVisibility(View.VISIBLE);

		deleteButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		resultListView.setOnItemClickListener(this);
		searchEdit.setLongClickable(true);
		searchEdit.addTextChangedListener(this);
		// Only IME_ACTION_SEARCH runs a search, but true is returned for every action, so all
		// editor actions are consumed here.
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView,
							int actionId, KeyEvent event) {
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							keyword = PoiUtils.getInputText(searchEdit);
							if (!StringUtil.isEmpty(keyword)) {
								searchKeyword(keyword, false);
							} else {
								// Unlike the search button, which ignores an empty box without
								// feedback, the keyboard action shows a "no content" toast.
								StringUtil
										.showToast(activity,
												StringUtil
														.getString(activity,
																R.string.LANG_SEARCH_RESULE_NOCONTENT));
							}
							break;
						}
						return true;
					}
				});
	}

	/**
	 * @功能描述 : 初始化数据
	 */
	private void initData() {
		registerConnectListener();
		// Calendar mode changes what happens when a POI is picked: it is returned to the caller
		// rather than sent to the car.
		fromCalendar = getIntent().getBooleanExtra("aboutCalendar", false);
		// Loads history from the database and creates the adapter, which afterTextChanged and
		// skinChange rely on being present.
		showHistory(false);
		setLoadingState(0);
	}

	private void startLoadingAnimation(ImageView loadingImg) {
		loadingImg.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.animation));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Search type 1 is a POI row and type 2 a keyword row; other types do nothing.
		if (resultList.get(position).getSearchType() == 1) {// poi
			// Clicking a POI counts as using it, so it is added to history or has its stored time
			// refreshed before the map opens.
			saveHistory(resultList.get(position));
			Intent intent = new Intent();
			intent.setClass(activity, CheckMapActivity.class);
			intent.putExtra("poiData", resultList.get(position).getPoiModel());
			intent.putExtra("aboutCalendar", fromCalendar);
			intent.putExtra("onMap", true);
			if (fromCalendar) {
				// Request code 0 lets onActivityResult pass the POI chosen on the map back to the
				// calendar caller.
				startActivityForResult(intent, 0);
			} else {
				startActivity(intent);
			}
		} else if (resultList.get(position).getSearchType() == 2) {// 关键字
			// A keyword row repeats the search as a typed keyword, which saves it to history
			// again.
			searchKeyword(resultList.get(position).getKeywords(), false);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 当点击一条结果时，判断这条数据在历史中是否存在，存在则将时间刷新，不存在添加到历史列表
	 * 
	 * @param newHistoryItem
	 */
	private void saveHistory(SearchHistoryItem newHistoryItem) {
		// Reloads from the database so duplicate checks use the stored history and not a stale
		// copy.
		loadHistory();
		boolean newData = true;
		for (int i = 0; i < historyList.size(); i++) {
			// A POI counts as a duplicate when its poiId equals that of a stored POI row; rows
			// without a PoiModel are skipped.
			if (newHistoryItem.getSearchType() == 1) {
				if (historyList.get(i).getPoiModel() != null
						&& newHistoryItem.getPoiModel() != null) {
					if (historyList.get(i).getPoiModel().getPoiId()
							.equals(newHistoryItem.getPoiModel().getPoiId())) {
						newData = false;
						// The existing row is updated through updateTime keyed by its stored time,
						// instead of inserting a second row.
						HistoryDbManager.getInstance(activity).updateTime(null, "time",
								historyList.get(i).getTime());
						break;
					}
				}
			} else if (newHistoryItem.getSearchType() == 2) {
				// Keywords are compared through historyKeywords at the same index, which only
				// lines up because loadHistory builds it in historyList order.
				if (historyKeywords.size() > 0 && historyList.get(i).getSearchType() == 2) {
					if (historyKeywords.get(i).equals(
							newHistoryItem.getKeywords())) {
						newData = false;
						HistoryDbManager.getInstance(activity).updateTime(
								newHistoryItem.getKeywords(), "keyWords", 0);
						break;
					}
				}
			}
		}

		// Insert happens only when no duplicate was found, and nothing is inserted for a search
		// type other than 1 or 2.
		if (newData) {
			// At 100 stored entries the one at index 99 is deleted by its time before the insert,
			// so the table stays at 100.
			if (historyList != null && historyList.size() == 100) {
				HistoryDbManager.getInstance(activity).deleteRecords("SearchHistoryTable", "time",
						"" + historyList.get(99).getTime());
			}
			if (newHistoryItem.getSearchType() == 1) {
				HistoryDbManager.getInstance(activity).insert(newHistoryItem,
						"SearchHistoryTable");
			} else if (newHistoryItem.getSearchType() == 2) {
				// Keyword entries are stored as a fresh type-2 item with the current time, not as
				// the passed object.
				HistoryDbManager.getInstance(activity).insert(
						createHistoryItem(newHistoryItem.getKeywords()),
						"SearchHistoryTable");
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit clears the shown list and keyword first, so the list is rebuilt from either
		// search results or history.
		resultList.clear();
		keyword = null;
		Logger.info(logTag, "afterTextChanged " + s.toString().trim());
		if (!StringUtil.isEmpty(s.toString().trim())) {// 输入框有数据
			inSearch = true;
			searchButton.setVisibility(View.VISIBLE);
			keyword = s.toString().trim();
			Logger.info(logTag, "afterTextChanged data " + keyword);
			// Posting, rather than calling directly, runs the search after the current text event;
			// each keystroke starts a new request, and older answers are dropped in searchPoi
			// because their query string no longer equals keyword.
			handler.post(searchRunnable);
		} else {// 输入框无数据时
			inSearch = false;
			searchButton.setVisibility(View.GONE);
			setLoadingState(0);
			// Chooses the layout by history size, e.g. 35 entries give state 1 with a "more" link
			// and the first 20 rows, 5 entries give state 2 with all 5.
			if (historyList.size() > 20) {
				setViewState(1);
			} else if (historyList.size() > 0) {
				setViewState(2);
			} else {
				setViewState(3);
			}
			resultList.addAll(historyList.subList(0, Math.min(20, historyList.size())));
			if (resultAdapter != null) {
				// Switches the adapter back to history display after search results were shown.
				resultAdapter.setSearchResultMode(false);
			}
		}
		if (resultAdapter != null) {
			resultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @功能描述 : 从历史中查找数据
	 * @param selectWord
	 */
	private void filterHistory(String selectWord) {
		// Gives the history rows whose keyword or POI name contains the word (case-sensitive
		// String.contains), at most 20 of them, in history order.
		resultList.clear();
		int length = historyKeywords.size();
		for (int x = 0; x < length; x++) {
			if (historyKeywords.get(x).contains(selectWord)) {
				// Once 20 matches are collected the method returns without scanning further.
				if (resultList.size() >= 20) {
					return;
				} else {
					resultList.add(historyList.get(x));
				}

			}
		}
	}

	/**
	 * @功能描述 : 显示历史
	 * @param seeDetail
	 */
	private void showHistory(boolean seeDetail) {
		// Reloads history, refills resultList and installs a new adapter each time, so any earlier
		// adapter is no longer used.
		loadHistory();// 从数据库中获取历史数据
		if (resultList != null) {
			resultList.clear();
		}
		if (historyList.size() > 20) {// 如果历史超过20条
			// Only the "more history" link passes true; with more than 20 entries it shows all of
			// them and hides the header (state 4).
			if (seeDetail) {// 点击查看更多
				setViewState(4);
				resultList.addAll(historyList);
			} else {// 显示前20条
				setViewState(1);
				for (int i = 0; i < 20; i++) {
					resultList.add(historyList.get(i));
				}
			}
		} else if (historyList.size() > 0) {// 1-20条历史
			setViewState(2);
			resultList.addAll(historyList);
		} else {// 无历史
			setViewState(3);
		}
		resultAdapter = new PoiResultAdapter(resultList, activity,
				fromCalendar, SearchActivity.this,
				resolveSkinResId(R.drawable.btn_sendtocar_bw),
				resolveSkinResId(R.style.small_text_yellow_click));
		resultListView.setAdapter(resultAdapter);
	}

	/**
	 * @功能描述 : 设置styl
	 * @param state
	 */
	private void setViewState(int state) {
		// Each state sets the visibility of the no-data text, the clear and more links, the
		// two-button bar and the header together, so callers switch the whole layout with one
		// number.
		switch (state) {
		case 1:// 显示输入框无数据时的20条历史
			noDataView.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			clearHistoryView.setVisibility(View.VISIBLE);
			moreHistoryView.setVisibility(View.VISIBLE);
			headLayout.setVisibility(View.VISIBLE);
			break;
		case 2:// 1-20条历史
			noDataView.setVisibility(View.GONE);
			clearHistoryView.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			moreHistoryView.setVisibility(View.GONE);
			headLayout.setVisibility(View.VISIBLE);
			break;
		case 3:// 无历史
			noDataView.setVisibility(View.GONE);
			moreHistoryView.setVisibility(View.GONE);
			clearHistoryView.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.GONE);
			headLayout.setVisibility(View.VISIBLE);
			break;
		case 4:// 显示更多historylist
			noDataView.setVisibility(View.GONE);
			clearHistoryView.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.VISIBLE);
			moreHistoryView.setVisibility(View.GONE);
			headLayout.setVisibility(View.GONE);
			break;
		case 5:// 城市非关联
			noDataView.setText(StringUtil.getString(activity,
					R.string.LANG_ASSOCIATIVE_NO_CITY_Text));
			noDataView.setVisibility(View.VISIBLE);
			clearHistoryView.setVisibility(View.GONE);
			moreHistoryView.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.GONE);
			headLayout.setVisibility(View.GONE);
			break;
		case 6:// 有数据
			noDataView.setVisibility(View.GONE);
			clearHistoryView.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.GONE);
			moreHistoryView.setVisibility(View.GONE);
			headLayout.setVisibility(View.GONE);
			break;
		case 7:// 输入框有数据时未查找到相关信息时
			// The message is filled with the current city; in English the 市 character is removed
			// from the city name and the name is passed through CityTranslator.
			String noResultText = String.format(
					StringUtil.getString(activity,
							R.string.LANG_ASSOCIATIVE_NO_RESULT_Text),
					(StringUtil.isEnglish(activity.getApplicationContext()) ? CityTranslator
							.getInstance()
							.translate(PoiSendManager.getInstance(activity).getLocationInfo().getCity()
									.replace("市", "")) : PoiSendManager
							.getInstance(activity).getLocationInfo().getCity()));
			noDataView.setText(noResultText);
			noDataView.setVisibility(View.VISIBLE);
			clearHistoryView.setVisibility(View.GONE);
			moreHistoryView.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.GONE);
			headLayout.setVisibility(View.GONE);
			break;
		case 8:// 关联失败
			noDataView.setText(StringUtil.getString(activity,
					R.string.LANG_SEARCH_TOAST_Text));
			noDataView.setVisibility(View.VISIBLE);
			clearHistoryView.setVisibility(View.GONE);
			moreHistoryView.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.GONE);
			headLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * @功能描述 : 加载历史，并且将历史的keywords也存入一份
	 */
	private void loadHistory() {
		// Clears the old list before the field is replaced by the query result.
		if (historyList != null) {
			historyList.clear();
		}
		historyList = HistoryDbManager.getInstance(activity).query("SearchHistoryTable");// POI历史
		if (historyList != null && historyList.size() > 0) {
			historyKeywords.clear();
			for (int i = 0; i < historyList.size(); i++) {
				// Type 2 contributes its keyword and type 1 its POI name, so each history row of
				// these types has its text at the same position in historyKeywords.
				if (historyList.get(i).getSearchType() == 2) {// 存入历史keywords
					historyKeywords.add(historyList.get(i).getKeywords());
				} else if (historyList.get(i).getSearchType() == 1) {
					historyKeywords.add(historyList.get(i).getPoiModel()
							.getName());
				}

			}
		} else {
			// A null or empty query is replaced with an empty list so callers can call size()
			// without a null check.
			historyList = new ArrayList<SearchHistoryItem>();
		}

	}

	protected void searchPoi() {
		Logger.info(logTag, "doPOISearchQuery " + keyword);
		// Shows the spinner and hides the delete button until the response arrives.
		setLoadingState(1);

		// Requests page 0 with 20 results as a non-category search and without a location.
		poiSearchTask = new PoiSearchTask(activity, keyword, 0, 20, false,
				null, new PoiSendCallback.OnPoiSearchListener() {
					@Override
					public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

					}

					@Override
					public void onPoiSearched(PoiResult result, int resultCode,
							LatLng location) {
						// Results are dropped when the box was emptied meanwhile, leaving the
						// history view as it is.
						if (inSearch) {

							if ("success".equals(PoiUtils.getResultMessage(resultCode))) {
								if (result != null) {
									if (result.getPois() != null) {
										// 获取结果中包含的所有POI信息

										Logger.debug(logTag,
												result.getQuery()
														.getQueryString()
														+ " 2 " + keyword);

										// Only the answer for the current keyword updates the
										// list; answers for earlier keystrokes fall through with
										// no view change apart from the loading state.
										if (keyword.equals(result.getQuery()
												.getQueryString())) {
											// Matching history rows are placed at the top of the
											// list before any fetched POIs.
											filterHistory(keyword);

											// With no matching history every returned POI is added
											// as a type-1 item tagged with the keyword.
											if (resultList.size() == 0) {// 历史中无匹配，全部新增

												for (int i = 0; i < result
														.getPois().size(); i++) {
													resultList
															.add(PoiUtils
																	.toHistoryItem(PoiUtils
																			.fillFromPoiItem(new PoiModel(),
																					result.getPois()
																							.get(i)),
																			keyword,
																			1));
												}
											} else {// 有数据，需要判断
												// With 20 history matches already, no fetched POI is
												// added.
												if (resultList.size() < 20) {
													// One flag per POI in the requested page of 20; a
													// POI is skipped when a history POI has the same
													// "latitude,longitude" location string.
													boolean need[] = new boolean[20];
													for (int i = 0; i < 20; i++) {
														need[i] = true;
													}
													for (int i = 0; i < result
															.getPois().size(); i++) {
														for (int j = 0; j < resultList
																.size(); j++) {
															if (resultList.get(
																	j)
																	.getSearchType() == 1) {// poi

																if (resultList
																		.get(j)
																		.getLocationString()
																		.equals(result
																				.getPois()
																				.get(i)
																				.getLatLonPoint()
																				.getLatitude()
																				+ ","
																				+ result.getPois()
																						.get(i)
																						.getLatLonPoint()
																						.getLongitude())) {
																	need[i] = false;
																}
															}
														}
													}

													for (int i = 0; i < result
															.getPois().size(); i++) {
														if (need[i]) {
															resultList
																	.add(PoiUtils
																			.toHistoryItem(PoiUtils
																					.fillFromPoiItem(new PoiModel(),
																							result.getPois()
																									.get(i)),
																					keyword,
																					1));
														}
														// Stops at 20 rows. Example: 3 history matches and
														// 20 POIs, 2 of them duplicates by location, leave
														// 18 to add, and the loop stops after 17, giving 20
														// rows.
														if (resultList.size() >= 20)
															break;
													}

												}
											}

											if (resultList.size() == 0) {
												setViewState(7);
											} else {
												setViewState(6);
											}
											if (resultAdapter != null) {
												resultAdapter.setSearchResultMode(true);
												resultAdapter
														.notifyDataSetChanged();
											}
										}

									} else {
										setViewState(7);
									}
								}

							} else {
								// A failed search with result code 0 shows state 5, any other
								// failure code shows state 8.
								if (resultCode == 0) {
									setViewState(5);
								} else {
									setViewState(8);
								}
							}
							inSearch = true;
							// The spinner is replaced by the delete button whenever a response is
							// handled while inSearch is true.
							setLoadingState(2);
						}
					}
				});

	}

	/**
	 * Posted by afterTextChanged so each edit starts searchPoi for the current keyword.
	 */
	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.info(logTag, "eChanged " + keyword);
			searchPoi();
		}
	};

	/**
	 * 0 hides both the spinner and the delete button, 1 shows the spinning loader, 2 stops it and
	 * shows the delete button.
	 */
	private void setLoadingState(int state) {
		switch (state) {
		case 0:
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			break;
		case 1:
			loadingImage.setVisibility(View.VISIBLE);
			startLoadingAnimation(loadingImage);
			deleteButton.setVisibility(View.GONE);
			break;
		case 2:
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_restaurant:// 餐馆
			// Category buttons search with a localized category word and categorySearch true, so
			// they need a location and are not saved to history.
			searchKeyword(StringUtil.getString(activity, R.string.LANG_SEARCH_Restaurant),true);
			break;
		case R.id.btn_search_bank:// 银行
			searchKeyword(StringUtil.getString(activity, R.string.LANG_SEARCH_Bank),true);
			break;
		case R.id.btn_search_hotel:// 宾馆
			searchKeyword(StringUtil.getString(activity, R.string.LANG_SEARCH_Hotel),true);
			break;
		case R.id.btn_search_dealer:// 经销商
			searchKeyword(StringUtil.getString(activity, R.string.LANG_SEARCH_Dealer),true);
			break;
		case R.id.btn_search_gasstation:// 加油
			searchKeyword(StringUtil.getString(activity, R.string.LANG_SEARCH_Gasstations),true);
			break;
		case R.id.btn_search_scenic:// 景点
			searchKeyword(StringUtil.getString(activity, R.string.LANG_SEARCH_Scenic),true);
			break;
		case R.id.btn_search_parking:// 停车
			searchKeyword(StringUtil.getString(activity, R.string.LANG_SEARCH_Parking),true);
			break;
		case R.id.btn_search_toliet:// 卫生间
			searchKeyword(StringUtil.getString(activity, R.string.LANG_SEARCH_Toilet),true);
			break;
		case R.id.btn_search_mall:// 商场
			searchKeyword(StringUtil.getString(activity, R.string.LANG_SEARCH_Mall),true);
			break;
		case R.id.btn_search:// 搜索
			keyword = PoiUtils.getInputText(searchEdit);
			// An empty box is ignored here without a toast.
			if (!StringUtil.isEmpty(keyword)) {
				searchKeyword(keyword, false);
			}
			break;
		case R.id.btn_search_back:// 返回
			finish();
			break;
		case R.id.tv_search_clear:// 删除历史
			clearHistory();
			break;
		case R.id.tv_search_morehistory:// 查看更多历史
			showHistory(true);
			break;
		case R.id.btn_search_delete:// 删除关键字
			// Clearing the text fires afterTextChanged, and showHistory then rebuilds the list
			// with a new adapter.
			searchEdit.setText(null);
			showHistory(false);
			break;
		}
	}

	/**
	 * Builds a keyword history row (search type 2) stamped with the current time in milliseconds.
	 */
	private SearchHistoryItem createHistoryItem(String keyword) {
		SearchHistoryItem historyItem = new SearchHistoryItem();
		historyItem.setTime(System.currentTimeMillis());
		historyItem.setSearchType(2);
		historyItem.setKeywords(keyword);
		return historyItem;
	}

	/**
	 * categorySearch true is a category button search. It needs location permission and a known
	 * position, and it is not saved to history. Typed keywords are saved before the search starts.
	 */
	private void searchKeyword(String keyword, boolean categorySearch) {
		// Set before the request, so a response to any earlier call is ignored in the callback
		// because its keyword no longer matches.
		lastSearchWord = keyword;

		if (!categorySearch) {// 关键字
			saveHistory(createHistoryItem(keyword));

		}
		// Read for both kinds of search; a keyword search passes it on even when it is null, and
		// only category searches stop on a missing location.
		LatLng currentLocation = PoiSendManager.getInstance(activity).getLocation(false);
		if (categorySearch) {// 搜索类型
			if (StringUtil.hasPermission(SearchActivity.this, PermissionCodes.LOCATION_PERMISSIONS, 100)) {
				// 有定位权限
				if (currentLocation == null) {
					Logger.info(logTag, "searchType 没有定位位置...");
					return;
				}
			} else {
				Logger.info(logTag, "searchType 没有定位权限...");
				return;
			}
		}
		// The dialog is shown only after the permission and location checks, so an early return
		// leaves no dialog open.
		showSearchDialog();
		// Requests page 0 with 10 results, passing the category flag and current location to the
		// task.
		poiSearchTask = new PoiSearchTask(activity, keyword, 0, 10, categorySearch,
				currentLocation, new PoiSendCallback.OnPoiSearchListener() {
					@Override
					public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

					}

					@Override
					public void onPoiSearched(PoiResult result, int resultCode,
							LatLng location) {
						if ("success".equals(PoiUtils.getResultMessage(resultCode))) {

							// keyword here is this call's parameter; when a newer explicit search
							// started meanwhile, the response is ignored and the dialog is left
							// for that newer search to close.
							if (lastSearchWord.equals(keyword)) {

								// A null result shows a "no result" toast naming the current city,
								// translated in English the same way as view state 7.
								if (result == null) {
									StringUtil.dismissDialog(loadingDialog);
									String noResultText = StringUtil
											.getString(activity,
													R.string.LANG_SEARCH_NO_RESULT_Text);
									noResultText = String
											.format(noResultText,
													(StringUtil.isEnglish(activity
															.getApplicationContext()) ? CityTranslator
															.getInstance()
															.translate(PoiSendManager
																	.getInstance(activity)
																	.getLocationInfo()
																	.getCity()
																	.replace(
																			"市",
																			""))
															: PoiSendManager
																	.getInstance(activity)
																	.getLocationInfo().getCity()));
									StringUtil.showToast(activity, noResultText);
									return;
								}
								// 获取结果中包含的所有POI信息
								if (result.getPois().size() == 0) {
									StringUtil.dismissDialog(loadingDialog);
									String noResultText = StringUtil
											.getString(activity,
													R.string.LANG_SEARCH_NO_RESULT_Text);
									noResultText = String
											.format(noResultText,
													(StringUtil.isEnglish(activity
															.getApplicationContext()) ? CityTranslator
															.getInstance()
															.translate(PoiSendManager
																	.getInstance(activity)
																	.getLocationInfo()
																	.getCity()
																	.replace(
																			"市",
																			""))
															: PoiSendManager
																	.getInstance(activity)
																	.getLocationInfo().getCity()));
									StringUtil.showToast(activity, noResultText);
								} else {

									if (NetworkUtil.isNetworkAvailable(activity)) {

										// Navigation only happens while the dialog is still
										// showing, and it passes the word, category flag,
										// location, page count and first page of POIs to the map.
										if (loadingDialog.isShowing()) {
											Intent intent = new Intent();
											intent.putExtra("aboutCalendar",
													fromCalendar);
											intent.putExtra("onMap", false);
											intent.putExtra("searchcontent",
													lastSearchWord);
											intent.putExtra("istype", categorySearch);
											intent.putExtra("locationLag",
													location);
											intent.setClass(activity,
													CheckMapActivity.class);
											intent.putExtra(
													"allPage",
													result.getPageCount());// 全部页面
											intent.putExtra("poiList",
													result.getPois());
											if (fromCalendar) {
												startActivityForResult(intent,
														0);
											} else {
												startActivity(intent);
											}

										}
									} else {
										// With no network the results are not shown and a toast is
										// displayed instead.
										StringUtil
												.showToast(activity,
														StringUtil
																.getString(activity,
																		R.string.LANG_SEARCH_TOAST_Text));
									}

									// Dismissed after the map was started or the toast shown, for
									// both network cases.
									StringUtil.dismissDialog(loadingDialog);
								}
							}

						} else {
							StringUtil.dismissDialog(loadingDialog);
							StringUtil
									.showToast(activity,
											StringUtil
													.getString(activity,
															R.string.LANG_SEARCH_TOAST_Text));
						}

					}
				});

	}

	private void showSearchDialog() {
		// Created once with the "searching" text and reused for later searches.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity, R.style.CommonDialog,
					StringUtil.getString(activity, R.string.LANG_SEARCHING_Text));
		}
		loadingDialog.show();
	}

	private void clearHistory() {
		// Empties the table and both in-memory lists, then showHistory shows the empty-history
		// state.
		HistoryDbManager.getInstance(activity).clearTable("SearchHistoryTable");
		historyKeywords.clear();
		historyList.clear();
		showHistory(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same 102 check as onConnectChanged: with it the dealer button replaces the mall button.
		if (ConnectManager.getInstantiation().getWlanState() == 102) {
			updateMallDealerButtons(true);
		} else {
			updateMallDealerButtons(false);
		}

		// The history list is rebuilt only when no keyword is set, so typed results stay visible
		// after returning from the map.
		if (StringUtil.isEmpty(keyword)) {
			showHistory(false);
		}
	}

	/**
	 * Shows exactly one of the dealer and mall buttons.
	 */
	private void updateMallDealerButtons(boolean showDealer) {
		if (showDealer) {
			findViewById(R.id.btn_search_dealer).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_search_mall).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_search_mall).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_search_dealer).setVisibility(View.GONE);
		}
	}

	private void registerConnectListener() {
		ConnectManager.getInstantiation().addConnectListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 1 from the map carries the picked POI under "poiData"; it is forwarded to
		// this screen's caller with the same code and the screen closes.
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				switch (resultCode) {
				case 1:
					PoiModel poiData = (PoiModel) bundle
							.getSerializable("poiData");
					Intent intent = new Intent();
					intent.putExtra("poiData", poiData);
					setResult(1, intent);
					finish();
					break;
				}
			}
		}

	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		// Only in calendar mode, the POI last reported through onPoiSelected is returned to the
		// caller as the address.
		case R.id.btn_asaddress:
			if (fromCalendar) {
				Intent i = new Intent();
				i.putExtra("poiData", selectedPoi.getPoiModel());
				setResult(1, i);
				finish();
			}
			break;
		case R.id.img_sandtocar:
			if (!fromCalendar) {
				// 上次点击距离这次点击小于1s不执行
				if (System.currentTimeMillis() - lastClickTime <= 1000) {
					Logger.info("POISTCManager", "点太快了...");
					return;
				}

				// Converts the selected history item into a send-to-car POI and sends it with the
				// connection binder.
				SendToCarManager.getInstance().sendPoi(PoiUtils.toSendPoi(selectedPoi), activity,
						ConnectManager.getInstantiation().getBinder(activity));
				lastClickTime = System.currentTimeMillis();
			}
			break;
		}
	}

	@Override
	public void onPoiSelected(SearchHistoryItem item) {
		selectedPoi = item;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Removes the listener added in registerConnectListener from initData.
		ConnectManager.getInstantiation().removeConnectListener(this);
	}

	@Override
	public void onConnectChanged(final boolean isConnect, final int wlanState) {
		Logger.info(logTag, "startReceiveConnect isConnect " + isConnect
				+ " || isWlanConnect " + wlanState);

		// Runs the button switch on the UI thread, since view visibility is changed there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (wlanState == 102) {
					updateMallDealerButtons(true);
				} else {
					updateMallDealerButtons(false);
				}
			}
		});

	}

	/**
	 * Resolves every skinned drawable and text style through resolveSkinResId; it is called from
	 * onCreate and again from skinChange.
	 */
	private void applyTheme() {
		findViewById(R.id.search_title).setBackground(
				getSkinDrawable(R.drawable.bg_common_title));

		backButton.setImageResource(resolveSkinResId(R.drawable.btn_last));
		loadingImage.setImageResource(resolveSkinResId(R.drawable.img_map_loading));
		deleteButton.setImageResource(resolveSkinResId(R.drawable.btn_search_delete));

		searchButton.setTextAppearance(resolveSkinResId(R.style.small_text_yellow_click));

		ImageView parkingImg = findViewById(R.id.img_search_parking);
		parkingImg.setImageResource(resolveSkinResId(R.drawable.btn_search_parking));
		ImageView gasStationImg = findViewById(R.id.img_search_gasstation);
		gasStationImg.setImageResource(resolveSkinResId(R.drawable.btn_search_gasstation));
		ImageView bankImg = findViewById(R.id.img_search_bank);
		bankImg.setImageResource(resolveSkinResId(R.drawable.btn_search_bank));
		ImageView restaurantImg = findViewById(R.id.img_search_restaurant);
		restaurantImg.setImageResource(resolveSkinResId(R.drawable.btn_search_restaurant));
		ImageView hotelImg = findViewById(R.id.img_search_hotel);
		hotelImg.setImageResource(resolveSkinResId(R.drawable.btn_search_hotel));
		ImageView tilietImg = findViewById(R.id.img_search_toliet);
		tilietImg.setImageResource(resolveSkinResId(R.drawable.btn_search_toilet));
		ImageView scenicImg = findViewById(R.id.img_search_scenic);
		scenicImg.setImageResource(resolveSkinResId(R.drawable.btn_search_attraction));
		ImageView dealerImg = findViewById(R.id.img_search_dealer);
		dealerImg.setImageResource(resolveSkinResId(R.drawable.btn_search_dealer));
		ImageView mallImg = findViewById(R.id.img_search_mall);
		mallImg.setImageResource(resolveSkinResId(R.drawable.btn_search_mall));

		TextView parkingTxt = findViewById(R.id.tv_search_parking);
		parkingTxt.setTextAppearance(resolveSkinResId(R.style.small_text_white_click));
		TextView gasStationTxt = findViewById(R.id.tv_search_gasstation);
		gasStationTxt.setTextAppearance(resolveSkinResId(R.style.small_text_white_click));
		TextView bankTxt = findViewById(R.id.tv_search_bank);
		bankTxt.setTextAppearance(resolveSkinResId(R.style.small_text_white_click));
		TextView restaurantTxt = findViewById(R.id.tv_search_restaurant);
		restaurantTxt.setTextAppearance(resolveSkinResId(R.style.small_text_white_click));
		TextView hotelTxt = findViewById(R.id.tv_search_hotel);
		hotelTxt.setTextAppearance(resolveSkinResId(R.style.small_text_white_click));
		TextView tilietTxt = findViewById(R.id.tv_search_toliet);
		tilietTxt.setTextAppearance(resolveSkinResId(R.style.small_text_white_click));
		TextView scenicTxt = findViewById(R.id.tv_search_scenic);
		scenicTxt.setTextAppearance(resolveSkinResId(R.style.small_text_white_click));
		TextView dealerTxt = findViewById(R.id.tv_search_dealer);
		dealerTxt.setTextAppearance(resolveSkinResId(R.style.small_text_white_click));
		TextView mallTxt = findViewById(R.id.tv_search_mall);
		mallTxt.setTextAppearance(resolveSkinResId(R.style.small_text_white_click));

		moreHistoryView.setTextAppearance(resolveSkinResId(R.style.small_text_yellow_click));
		clearHistoryView.setTextAppearance(resolveSkinResId(R.style.small_text_yellow_click));

		// The dialog only exists after the first explicit search, so it is re-themed only if it
		// has been created.
		if (loadingDialog != null) {
			loadingDialog.applyTheme(this);
		}
	}

	@Override
	public void skinChange(boolean isSk) {
		applyTheme();
		// The adapter exists from initData onward, and its send button and text style are updated
		// to the new skin here.
		resultAdapter.updateSkin(resolveSkinResId(R.drawable.btn_sendtocar_bw),
				resolveSkinResId(R.style.small_text_yellow_click));
		Logger.info("skin", "SearchActivity over");
	}
}
