/*
 * Shows paged search results for the keyword passed in the "search" intent extra, and lets the
 * user start a new search from the title bar. onCreate reads the keyword, and doInitData requests
 * page 1 through CommandHelper.getSearchList. Results come back through onBoardCast, which
 * replaces the list or appends to it depending on isRefresh. Scrolling to the bottom calls
 * onLoadMore, which advances pageIndex and asks for the next page. A new search, by Enter or by
 * the search button, saves the trimmed term to the history table if it is not already there, then
 * opens a fresh instance of this activity with the new keyword instead of reloading in place.
 */
package com.briratec.itmonewyear.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.adapter.ContextAdapter;
import com.briratec.itmonewyear.download.HistoryDao;
import com.briratec.itmonewyear.interfaces.IResponse;
import com.briratec.itmonewyear.model.History;
import com.briratec.itmonewyear.model.PostModel;
import com.briratec.itmonewyear.util.CommandHelper;
import com.briratec.itmonewyear.util.NetWorkUtil;
import com.briratec.itmonewyear.util.ToastUtil;
import com.briratec.itmonewyear.view.XListView;
import com.briratec.itmonewyear.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchResultActivity extends BaseActivity implements
		XListView.IXListViewListener, IResponse, View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Search keyword from the intent. It is sent unchanged with every page request, so a different
	 * term needs a new activity instance.
	 */
	private String key;
	private XListView lv_list;
	private LinearLayout lay_loading;
	private LinearLayout btn_back;
	private Button btn_search;
	private RelativeLayout rl_network_error, rl_no_data;
	private TextView tv_network_error_refresh;
	private EditText et_search;
	private ImageView iv_tclean;

	private AQuery aq;
	private List<PostModel> dataList;
	private ContextAdapter adapter;
	/**
	 * Page size sent to the server, and also the test for the last page: a page shorter than this
	 * turns load-more off.
	 */
	private int pageSize = 12;
	/**
	 * One-based page number. onLoadMore pre-increments it before each request.
	 */
	private int pageIndex = 1;
	/**
	 * True while a response should replace the list. onLoadMore sets it to false so that later
	 * pages are appended.
	 */
	private boolean isRefresh = true;
	private HistoryDao historyDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		historyDao = new HistoryDao(this);
		key = getIntent().getStringExtra("search");
		doInitFindView();
		doInitData();
	}

	@Override
	public void doInitFindView() {
		et_search = (EditText) findViewById(R.id.edit_title_search);
		iv_tclean = (ImageView) findViewById(R.id.iv_title_clean);
		lv_list = (XListView) findViewById(R.id.xlv_list);
		lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
		btn_search = (Button) findViewById(R.id.btn_title_search_right);
		rl_network_error = (RelativeLayout) findViewById(R.id.rl_error);
		rl_no_data = (RelativeLayout) findViewById(R.id.rl_no_data);
		tv_network_error_refresh = (TextView) findViewById(R.id.tv_error_refresh);
		btn_back = (LinearLayout) findViewById(R.id.ll_title_search_left);
		btn_back.setVisibility(View.VISIBLE);

		// Pull-to-refresh is off. Only the footer's load-more is used, and it calls onLoadMore.
		lv_list.setPullRefreshEnable(false);
		lv_list.setPullLoadEnable(true);
		lv_list.setXListViewListener(this);

		lv_list.setOnItemClickListener(this);
		btn_back.setOnClickListener(this);
		iv_tclean.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		tv_network_error_refresh.setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		aq = new AQuery(this);
		dataList = new ArrayList<PostModel>();
		adapter = new ContextAdapter(this, dataList);
		lv_list.setAdapter(adapter);
		// First page request. The response arrives through onBoardCast while isRefresh is still
		// true.
		CommandHelper.getSearchList(aq, this, key, pageSize, pageIndex);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The clear icon is visible only while the box holds text.
				if (s.length() > 0) {
					iv_tclean.setVisibility(View.VISIBLE);
				} else {
					iv_tclean.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key-down half of Enter acts, so a single press does not run the search
				// twice.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// A blank or whitespace-only term gets a hint toast, and the key is left
					// unconsumed by returning false.
					if (!et_search.getText().toString().trim().equals("")) {
						// Single quotes are doubled so that a term like it's stays inside the SQL
						// string literal. A row is inserted only when no history entry has that
						// name, which keeps names unique.
						boolean exists = historyDao.isExist("select * from history where name='"
								+ et_search.getText().toString().trim().replace("'", "''") + "'",
								null);
						if (!exists) {
							History history = new History();
							history.setName(et_search.getText().toString()
									.trim());
							historyDao.insert(history);
						}
						// The new keyword goes to a fresh instance of this activity and the
						// current one finishes, so Back does not return to the old results. The
						// keyword is sent untrimmed, while the history stores the trimmed text.
						Intent intent = new Intent(SearchResultActivity.this,
								SearchResultActivity.class);
						intent.putExtra("search", et_search.getText()
								.toString());
						startActivity(intent);
						finish();
				
						return true;
					} else {
						Toast.makeText(SearchResultActivity.this,
								getResources().getString(R.string.search_title_hint),
								Toast.LENGTH_SHORT).show();

					}

				}
				return false;
			}
		});

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBoardCast(int what, Object... params) {
		// Every response first hides the loading, error and empty panels and stops the list's
		// indicators, so the screen is reset whatever the outcome.
		lay_loading.setVisibility(View.GONE);
		rl_network_error.setVisibility(View.GONE);
		rl_no_data.setVisibility(View.GONE);
		lv_list.getFooterView().setState(XListViewFooter.STATE_NORMAL);
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		
		if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
			if (params[0].equals(CommandHelper.SEARCH_LIST_URL)) {
				List<PostModel> temp;
				// First page: the results replace the list, and an empty page shows the no-data
				// panel.
				if (isRefresh) {
					StatService.onEvent(this, "id_search_data_list", key, 1);
					temp = (List<PostModel>) params[1];
					dataList.clear();
					dataList.addAll(temp);
					adapter.notifyDataSetChanged();
					if (temp.size() <= 0)
						rl_no_data.setVisibility(View.VISIBLE);
				} else {
					temp = (List<PostModel>) params[1];
					dataList.addAll(temp);
					adapter.notifyDataSetChanged();
					// A short page marks the end. With pageSize 12, a page of 7 turns load-more
					// off and shows a toast. A full page of 12 keeps load-more on; the next
					// request may then come back empty and turn it off.
					if (temp.size() < pageSize) {
						lv_list.setPullLoadEnable(false);
						ToastUtil.showShort(this,getResources().getString(R.string.no_more_data));
					}
				}

			}
		}
		// An error result stops any further load-more from the footer.
		if (what == CommandHelper.WHAT_ERROR) {
			lv_list.setPullLoadEnable(false);
		}
		if (what == CommandHelper.WHAT_NETWORK_ERROR) {
			// A failed load-more gives its page back, so the next one asks for it again.
			if (!isRefresh)
				pageIndex--;
			// With nothing on screen, the full error panel with its retry link is shown. Otherwise
			// the existing results stay and only a toast appears.
			if (dataList == null || dataList.size() == 0)
				rl_network_error.setVisibility(View.VISIBLE);
			else
				Toast.makeText(this, getResources().getString(R.string.no_network_connection),
						Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_error_refresh:
			if (NetWorkUtil.isNetworkAvailable(this)) {
				// Retry resets to page 1 and shows the loading panel until onBoardCast hides it.
				pageIndex = 1;
				lay_loading.setVisibility(View.VISIBLE);
				CommandHelper.getSearchList(aq, this, key, pageSize, pageIndex);
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_network_connection),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ll_title_search_left:
			finish();
			break;
		case R.id.iv_title_clean:
			et_search.setText("");
			break;
		case R.id.btn_title_search_right:
			if (!et_search.getText().toString().trim().equals("")) {
				boolean exists = historyDao.isExist("select * from history where name='"
						+ et_search.getText().toString().trim().replace("'", "''") + "'",
						null);
				if (!exists) {
					History history = new History();
					history.setName(et_search.getText().toString().trim());
					// This path also tags the entry with type game, which the Enter path does not
					// do.
					history.setType("game");
					historyDao.insert(history);
				}
				Intent intent = new Intent(SearchResultActivity.this,
						SearchResultActivity.class);
				intent.putExtra("search", et_search.getText().toString());
				finish();
				startActivity(intent);
			} else {
				Toast.makeText(SearchResultActivity.this,
						getResources().getString(R.string.search_title_hint),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:

			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// When offline, the page number is left as it is and the footer is stopped at once,
		// because no response will arrive to stop it.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			isRefresh = false;
			// Pre-increment, so the first load-more asks for page 2.
			CommandHelper.getSearchList(aq, this, key, pageSize, ++pageIndex);
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_network_connection),
					Toast.LENGTH_LONG).show();
			lv_list.stopLoadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition,
			long id) {

		switch (parent.getId()) {
		case R.id.xlv_list:
			// The adapter's item for the tapped row is used as an index into dataList. The first
			// image and the URL of that post are passed to ContextWebViewActivity.
			int position = (Integer) (parent.getAdapter().getItem(listPosition));
			Intent intent = new Intent(this, ContextWebViewActivity.class);
			intent.putExtra("img", dataList.get(position).getImgs().get(0));
			intent.putExtra("url", dataList.get(position).getUrl());
			startActivity(intent);
			// The new screen fades in while the current one holds still.
			overridePendingTransition(R.anim.fade, R.anim.hold);

			break;

		default:
			break;
		}

	}

}
