/*
 * Search entry screen that takes a query, saves its trimmed form to the history table if that name
 * is not already stored, and opens SearchResultActivity with the text in the "search" extra. A
 * query can be submitted with the soft keyboard's enter key, which leaves this screen in the back
 * stack, or with the search button, which also logs a StatService event and finishes this screen.
 * History is read again on every onResume through a new HistoryDao and bound to a new
 * HistoryAdapter, and onDestroy closes that DAO's database. The adapter gets the handler so it can
 * ask this screen to hide the clear controls.
 */
package com.briratec.itmonewyear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ScrollView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.adapter.HistoryAdapter;
import com.briratec.itmonewyear.download.HistoryDao;
import com.briratec.itmonewyear.model.History;
import com.briratec.itmonewyear.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_search;
	private LinearLayout btn_back;
	private ImageView iv_tclean;
	private Button btn_search;
	private ScrollView slHistory;
	private LinearLayout llClear;
	private MyListView mListView;
	private HistoryDao historyDao;
	private List<History> historyList = new ArrayList<History>();
	private HistoryAdapter historyAdapter;
	private View lineView;
	/**
	 * Stored as the type of every new history row.
	 */
	private String type = "game";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x63:
				// Checks the list handed to the adapter in onResume and hides the clear row and
				// its divider line once that list is empty.
				if (historyList.size() <= 0) {
					llClear.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serarch);
		doInitFindView();
		doInitData();
	}

	@Override
	public void doInitFindView() {
		et_search = (EditText) findViewById(R.id.edit_title_search);
		btn_back = (LinearLayout) findViewById(R.id.ll_title_search_left);
		lineView = findViewById(R.id.lineView);
		iv_tclean = (ImageView) findViewById(R.id.iv_title_clean);
		btn_search = (Button) findViewById(R.id.btn_title_search_right);
		slHistory = (ScrollView) findViewById(R.id.sl_search_history);
		llClear = (LinearLayout) findViewById(R.id.ll_search_clear);
		mListView = (MyListView) findViewById(R.id.lv_search_history);

		llClear.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		iv_tclean.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while the field holds at least one character.
				if (s.length() > 0) {
					iv_tclean.setVisibility(View.VISIBLE);
				} else {
					iv_tclean.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// 监听软键盘的搜索按钮
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 收起软键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The empty check, the history lookup and the stored name use trimmed text, and
					// the search extra uses untrimmed text.
					if (!et_search.getText().toString().trim().equals("")) {
						// The lookup matches the exact trimmed name, so "  abc " and "abc" count
						// as the same history entry.
						boolean exists = historyDao.isExist("select * from history where name=?",
								new String[] { et_search.getText().toString().trim() });
						if (!exists) {
							History history = new History();
							history.setName(et_search.getText().toString().trim());
							history.setType(type);
							historyDao.insert(history);
							historyAdapter.notifyDataSetChanged();
						}
						Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
						intent.putExtra("search", et_search.getText().toString());
						SearchActivity.this.startActivity(intent);
						// Returning true consumes the enter key; an empty query shows the hint
						// toast and returns false, leaving the key to default handling.
						return true;
					} else {
						Toast.makeText(SearchActivity.this,
								SearchActivity.this.getResources().getString(R.string.search_title_hint), Toast.LENGTH_SHORT).show();
						return false;
					}
				} else {
					return false;
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_search_clear:
			// Clears both the stored table and the in-memory list, then hides the whole history
			// area.
			historyDao.deleteAll();
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			Toast.makeText(this, getResources().getString(R.string.clear_data), Toast.LENGTH_SHORT).show();
			slHistory.setVisibility(View.GONE);
			break;
		case R.id.ll_title_search_left:
			finish();
			break;
		case R.id.iv_title_clean:
			et_search.setText("");
			break;
		case R.id.btn_title_search_right:
			if (!et_search.getText().toString().trim().equals("")) {
				boolean exists = historyDao.isExist("select * from history where name=?",
						new String[] { et_search.getText().toString().trim() });
				if (!exists) {
					History history = new History();
					history.setName(et_search.getText().toString().trim());
					history.setType(type);
					historyDao.insert(history);
					historyAdapter.notifyDataSetChanged();
				}
				// The statistics event records the trimmed query.
				StatService.onEvent(this, "id_search_key", et_search.getText().toString().trim(), 1);
				Intent intent = new Intent(this, SearchResultActivity.class);
				intent.putExtra("search", et_search.getText().toString());
				startActivity(intent);
				// Unlike the keyboard path, the button path closes this screen, so going back from
				// the results skips it.
				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.search_title_hint), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The DAO and history list are rebuilt on each resume, so queries saved before opening the
		// results screen show up on return.
		historyDao = new HistoryDao(this);
		historyList = historyDao.getAll();
		if (historyList.isEmpty()) {
			slHistory.setVisibility(View.GONE);
		} else {
			slHistory.setVisibility(View.VISIBLE);
		}
		// The adapter receives the handler so it can post the message that hides the clear
		// controls.
		historyAdapter = new HistoryAdapter(this, historyList, handler);
		mListView.setAdapter(historyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
				// The position indexes historyList, the same list bound to the adapter above.
				intent.putExtra("search", historyList.get(position).getName());
				SearchActivity.this.startActivity(intent);
				SearchActivity.this.finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database of the DAO created in the latest onResume.
		historyDao.closeDatabase();
	}
}
