/*
 * Lists finished downloads for management by turning each stored download record into a GameModel
 * and feeding the list to GameManageAdapter. The adapter gets the same gameList and this
 * activity's handler, so list changes and row removals flow back through handleMessage. init must
 * run before doInitData because the adapter is built around the list init allocates. Broadcasts
 * routed to onBoardCast, and each resume, only redraw the rows and do not reload them from the
 * DAO.
 */
package com.briratec.itmonewyear.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseActivity;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.adapter.GameManageAdapter;
import com.briratec.itmonewyear.download.DownloadData;
import com.briratec.itmonewyear.download.DownloadService;
import com.briratec.itmonewyear.model.GameModel;
import com.briratec.itmonewyear.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏管理
 */
public class GameManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private XListView lv_list;
	private Context context;
	private LinearLayout lay_loading;
	private RelativeLayout rl_network_error;
	private LinearLayout ll_title_bar_left;
	private LinearLayout ll_download_game_no_data;

	private TextView tv_network_error_refresh, tv_download_game_no_data;
	private TextView tv_title_bar_center;
	private GameManageAdapter adapter;
	private List<GameModel> gameList;
	private List<GameModel> adGameList;
	private View mRootView;

	public static final String CLICK_REFRESH = "click_refresh";

	/**
	 * The handler treats a message with this code as a request to drop the row whose index is
	 * carried in msg.obj.
	 */
	public final int REFRESH_DATA = 0x45;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_game);
		init();
		doInitFindView();
		doInitData();
	}

	private void init() {
		context = this;
		gameList = new ArrayList<GameModel>();
		adGameList = new ArrayList<GameModel>();
		adGameList.clear();
		gameList.clear();
	}

	@Override
	public void doInitFindView() {
		lv_list = (XListView) findViewById(R.id.xlv_list);
		lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_download_game_no_data = (LinearLayout) findViewById(R.id.ll_download_game_no_data);
		ll_title_bar_left = (LinearLayout) findViewById(R.id.ll_title_bar_left);
		rl_network_error = (RelativeLayout) findViewById(R.id.rl_error);
		tv_network_error_refresh = (TextView) findViewById(R.id.tv_error_refresh);
		tv_download_game_no_data = (TextView) findViewById(R.id.tv_download_game_no_data);
		tv_title_bar_center = (TextView) findViewById(R.id.tv_title_bar_center);
		tv_network_error_refresh.setOnClickListener(this);
		ll_title_bar_left.setOnClickListener(this);
		tv_download_game_no_data.setOnClickListener(this);
		lay_loading.setVisibility(View.GONE);
		rl_network_error.setVisibility(View.GONE);
		tv_title_bar_center.setText(R.string.download_manage);
	}

	@Override
	public void doInitData() {
		// The adapter and this activity share gameList, so the loop below fills the adapter's data
		// without handing it a new list.
		adapter = new GameManageAdapter(context, gameList, handler);
		lv_list.setPullRefreshEnable(false);
		lv_list.setPullLoadEnable(false);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);
		// 1: finished downloads
		List<DownloadData> dataList = DownloadService.getDownloadDao().getDownloadData(1);
		// When the DAO returns null or an empty list, the no-data view keeps whatever visibility
		// the layout gives it.
		if (null != dataList && dataList.size() > 0) {
			ll_download_game_no_data.setVisibility(View.GONE);
			for (DownloadData downloadData : dataList) {
				GameModel gameModel = new GameModel();
				gameModel.setId(downloadData.getDownloadId());
				gameModel.setName(downloadData.getDownloadName());
				gameModel.setCover(downloadData.getDownloadImagePath());
				gameModel.setPackage(downloadData.getDownloadPackage());
				gameModel.setSize(downloadData.getDownloadSize());
				gameModel.setFurl(downloadData.getDownloadPath());
				gameModel.setApk_version(downloadData.getDownloadVersionName());
				gameModel.setDownloadRoute(1);
				// The duplicate check depends on GameModel's equals, so the list holds only models
				// that are not equal to one already added.
				if (!gameList.contains(gameModel)) {
					// Inserting at index 0 reverses the DAO order: for records A, B, C the list
					// ends as C, B, A.
					gameList.add(0, gameModel);
				}
			}
		}
	}

	@Override
	public void onBoardCast(int what, Object... params) {
		// A refresh happens only for code 100 with "action_update_all_data" as the first param, or
		// code 1000 with "package_removed"; an empty list is not redrawn.
		if (what == 100 && params.length > 0 && params[0].equals("action_update_all_data")) {
			if (gameList != null && gameList.size() > 0) {
				adapter.notifyDataSetChanged();
			}
		}
		if (what == 1000 && (params.length > 0 && params[0].equals("package_removed"))) {
			if (gameList != null && gameList.size() > 0) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				// msg.obj must be an Integer index into gameList; removing it shifts later rows
				// down by one, so an index the adapter had cached for a later row now points one
				// row further on.
				int position = (Integer) msg.obj;
				gameList.remove(position);
				adapter.notifyDataSetChanged();
				// Once the last row is removed, the no-data view is shown again.
				if (gameList.size() == 0) {
					ll_download_game_no_data.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_left:
			finish();
			break;
		case R.id.tv_download_game_no_data:
			// MainActivity applies this request on its next resume and selects tab index 2, which
			// holds GameListFragment in its tab arrays.
			MainActivity.currentTab = 2;
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rows are redrawn on every resume so they reflect any state that changed while this
		// screen was in the background.
		adapter.notifyDataSetChanged();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
		switch (parent.getId()) {
		case R.id.xlv_list:

			break;
		}

	}
}
