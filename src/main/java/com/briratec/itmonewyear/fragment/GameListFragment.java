/*
 * Shows a paged, pull-to-refresh list of games, requesting pages through CommandHelper.getGameList
 * and receiving each result later in onBoardCast. The first page is requested once, when the views
 * are ready after creation. Pull-to-refresh resets to page 1, while load-more advances pageIndex.
 * The isRefresh flag, set by whichever of onRefresh or onLoadMore ran last, tells onBoardCast
 * whether a success replaces dataList or appends to it; GameAdapter shares that same list. Network
 * errors show a toast, or an error panel whose retry button asks for page 1 again.
 */
package com.briratec.itmonewyear.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseFragment;
import com.briratec.itmonewyear.Constant;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.activity.GameDetailActivity;
import com.briratec.itmonewyear.adapter.GameAdapter;
import com.briratec.itmonewyear.model.GameModel;
import com.briratec.itmonewyear.util.CommandHelper;
import com.briratec.itmonewyear.util.NetWorkUtil;
import com.briratec.itmonewyear.util.ToastUtil;
import com.briratec.itmonewyear.view.TitleBar;
import com.briratec.itmonewyear.view.XListView;
import com.briratec.itmonewyear.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class GameListFragment extends BaseFragment implements XListView.IXListViewListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String CLICK_REFRESH = "click_refresh";
	private AQuery aq;
	/**
	 * Number of games asked for per request; a returned page shorter than this ends load-more.
	 */
	private int pageSize = 12;
	/**
	 * Reset to 1 by refresh and retry, and pre-incremented before each load-more request.
	 */
	private int pageIndex = 1; // 当前页码
	private Context context;
	/** 需要用的标志位 */
	private boolean isRefresh = true, isRefreshs = false;
	private View mRootView;
	private TitleBar view_manage_title;
	/**
	 * Backed by the same dataList instance, so every change to dataList needs notifyDataSetChanged
	 * to reach the screen.
	 */
	private GameAdapter adapter;
	private List<GameModel> dataList;
	private LinearLayout lay_loading, ll_download_game_no_data;
	private RelativeLayout rl_network_error;
	private XListView lv_list;
	private TextView tv_network_error_refresh;

	/**
	 * Set in onCreate and cleared after the first request, so a later call to onActivityCreated
	 * with the same instance does not fetch page 1 again.
	 */
	private boolean needsFirstLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated root is kept and reused when the view is created again, so views found in
		// it keep their state.
		if (null == mRootView) {
			mRootView = inflater.inflate(R.layout.fragment_game, null);
		}
        // A view can have only one parent; a kept root still attached to an old container must be
        // detached before it is returned, or adding it would throw.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		doInitFindView();
		doInitData();
	}

	private void initData() {
		needsFirstLoad = true;
		// The context and the AQuery built on it come from the host activity at onCreate time.
		context = this.getActivity();
		aq = new AQuery(context);
		dataList = new ArrayList<>();
	}

	@Override
	public void doInitFindView() {
		view_manage_title = (TitleBar) mRootView.findViewById(R.id.view_manage_title);
		// 下载游戏
		lv_list = (XListView) mRootView.findViewById(R.id.xlv_list);
		lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
		ll_download_game_no_data = (LinearLayout) mRootView
				.findViewById(R.id.ll_download_game_no_data);
		rl_network_error = (RelativeLayout) mRootView
				.findViewById(R.id.rl_error);
		tv_network_error_refresh = (TextView) mRootView
				.findViewById(R.id.tv_error_refresh);
		// The error panel's retry text is the only view that uses this fragment's onClick.
		tv_network_error_refresh.setOnClickListener(this);
        view_manage_title.setVisibility(View.GONE);
	}

	@Override
	public void doInitData() {
		adapter = new GameAdapter(context, dataList);
		lv_list.setPullRefreshEnable(true);
		lv_list.setPullLoadEnable(true);
		lv_list.setXListViewListener(this);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);
		// The first request names page 1 directly rather than pageIndex.
		if (needsFirstLoad) {
			CommandHelper.getGameList(aq, this, pageSize, 1, null);
			needsFirstLoad = false;
		}
	}

	@Override
	public void onBoardCast(int what, Object... params) {
		// A success carries the request URL in params[0] and the page list in params[1]; a refresh
		// result also carries two single games in params[2] and params[3].
		if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
			if (params[0].equals(CommandHelper.GAME_LIST_URL)) {
				if (isRefresh) {
					@SuppressWarnings("unchecked")
					List<GameModel> temp = (List<GameModel>) params[1];
					GameModel temp0 = (GameModel) params[2];
					GameModel temp1 = (GameModel) params[3];
					// A refresh rebuilds the list with the two single games on top, then the page;
					// a full page of 12 therefore gives 14 rows.
					dataList.clear();
					dataList.add(temp0);
					dataList.add(temp1);
					dataList.addAll(temp);
					adapter.notifyDataSetChanged();
					ToastUtil.showShort(getActivity(), "刷新成功~~");
				} else {
					@SuppressWarnings("unchecked")
					List<GameModel> temp = (List<GameModel>) params[1];
					// A null page, or one shorter than pageSize, turns off load-more and shows the
					// no-more-data toast after appending. With pageSize 12, a page of 7 items
					// lands here.
					if (null != temp) {
						dataList.addAll(temp);
						adapter.notifyDataSetChanged();
					}
					if (null == temp || temp.size() < pageSize) {
						lv_list.setPullLoadEnable(false);
						ToastUtil.showShort(getActivity(), R.string.no_more_data);
					}
				}
			}
			// Runs for every success, clearing the overlays and both pull animations.
			hideLoading();
		}
		// A game-list error only turns off load-more.
		if (what == CommandHelper.WHAT_ERROR) {
			if (params[0].equals(CommandHelper.GAME_LIST_URL)) {
				lv_list.setPullLoadEnable(false);
			}
		}
		if (what == CommandHelper.WHAT_NETWORK_ERROR) {
            hideLoading();
			// A failed load-more gives its page back, so the next one asks for it again.
			if (!isRefresh)
				pageIndex--;
			// When rows are already shown a toast is enough; an empty list shows the error panel
			// with its retry button instead.
			if (dataList != null && dataList.size() != 0) {
				Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
			} else {
				rl_network_error.setVisibility(View.VISIBLE);
			}
		}
        // Code 100 with this action redraws the current rows without fetching anything.
        if (what == 100 && params.length > 0) {
            if (params[0].equals("action_update_all_data")) {
                if (dataList != null && dataList.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
	}

	/**
	 * Hides the loading, error and no-data views, returns the footer to its normal state and ends
	 * any refresh or load-more animation.
	 */
	private void hideLoading() {
		lay_loading.setVisibility(View.GONE);
		rl_network_error.setVisibility(View.GONE);
		ll_download_game_no_data.setVisibility(View.GONE);
		lv_list.getFooterView().setState(XListViewFooter.STATE_NORMAL);
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下载游戏
		case R.id.tv_error_refresh:
			// 下载游戏刷新
			if (NetWorkUtil.isNetworkAvailable(context)) {
				// Retry starts again from page 1 and shows the loading view until a result arrives
				// and hideLoading clears it.
				pageIndex = 1;
				lay_loading.setVisibility(View.VISIBLE);
				CommandHelper.getGameList(aq, this, pageSize,
						pageIndex, null);
			} else {
				Toast.makeText(context, getResources().getString(R.string.about_itmo),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// Load-more is turned back on because a short page or an error may have turned it off.
			lv_list.setPullLoadEnable(true);
			isRefresh = true;
			pageIndex = 1;
			CommandHelper.getGameList(aq, this, pageSize,
					pageIndex, null);
		} else {
			// Offline, the pull animation is stopped at once, since no result will come to stop
			// it.
			lv_list.stopRefreshAnimation();
			Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLoadMore() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// Set before the request so the result is appended; from page 1 this asks for page 2.
			isRefresh = false;
				CommandHelper.getGameList(aq, this, pageSize,
						++pageIndex, null);
			
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection),
					Toast.LENGTH_LONG).show();
			// Offline, the footer animation is ended here, since no result will end it.
			lv_list.stopLoadMore();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from dataList each time the fragment comes back to the foreground.
		adapter.notifyDataSetChanged();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition,
			long id) {
		switch (parent.getId()) {
		case R.id.xlv_list:
			// The adapter's item for the clicked row is used as an index into dataList.
			int position = (Integer) parent.getAdapter().getItem(listPosition);
			// The entry with id "com.briratec.momo" opens nothing; any other entry opens
			// GameDetailActivity with its id.
			if (!dataList.get(position).getId().equals("com.briratec.momo")) {
				Intent intent = new Intent(getActivity(), GameDetailActivity.class);
				intent.putExtra(Constant.GAME_ID, dataList.get(position).getId());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
