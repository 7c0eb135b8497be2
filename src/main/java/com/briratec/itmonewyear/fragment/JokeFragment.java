/*
 * Shows one page of text at a time from the asset files joke_1.txt to joke_270.txt, with back and
 * next buttons and a box for jumping to a page. Every page change goes through setPage. setPage
 * reads the asset into tv_content and, only when the read succeeds, records the page number,
 * updates the page label and saves the page with PreferencesUtil. On the next start doInitData
 * restores the saved page. Tapping the text opens a popup showing the same text beside tv_show.
 */
package com.briratec.itmonewyear.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseFragment;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.util.AnimationUtils;
import com.briratec.itmonewyear.util.CommonUtil;
import com.briratec.itmonewyear.util.PreferencesUtil;
import com.briratec.itmonewyear.util.ToastUtil;
import com.briratec.itmonewyear.util.TxtReaderUtil;

import java.io.IOException;
import java.io.InputStream;

public class JokeFragment extends BaseFragment implements View.OnClickListener {
	public static final String CLICK_REFRESH = "click_refresh";

	private View mRootView;

	private TextView tv_content, tv_now_page, tv_sum_page, tv_goto, tv_show;

	private ImageView iv_back, iv_next;

	private EditText et_page;

	/**
	 * The current page number, counted from 1, with 270 as the last page.
	 */
	private int page;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (null == mRootView) {
			mRootView = inflater.inflate(R.layout.fragment_common, null);
		}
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

	}

	@Override
	public void doInitFindView() {
		tv_content = (TextView) mRootView.findViewById(R.id.tv_content);
		tv_now_page = (TextView) mRootView.findViewById(R.id.tv_now_page);
		tv_sum_page = (TextView) mRootView.findViewById(R.id.tv_sum_page);
		tv_goto = (TextView) mRootView.findViewById(R.id.tv_goto);
		et_page = (EditText) mRootView.findViewById(R.id.et_page);
		iv_back = (ImageView) mRootView.findViewById(R.id.iv_back);
		iv_next = (ImageView) mRootView.findViewById(R.id.iv_next);
		tv_show = (TextView) mRootView.findViewById(R.id.tv_show);

		iv_back.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		tv_goto.setOnClickListener(this);
		// The text view itself is clickable and opens the popup.
		tv_content.setOnClickListener(this);

		AnimationUtils.addTouchDark(iv_back);
		AnimationUtils.addTouchDark(iv_next);
	}

	@Override
	public void doInitData() {
		// Restores the last page saved by setPage, so reading resumes where it stopped.
		page = PreferencesUtil.getJokePage();
		// The total shown is fixed at 270, the same limit enforced in onClick.
		tv_sum_page.setText("/270");
		tv_now_page.setText(page + "");
		setPage(page);
	}

	/**
	 * This fragment reacts to no broadcasts.
	 */
	@Override
	public void onBoardCast(int what, Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 跳转到上一页
			// On page 1 there is no earlier page, so only a toast is shown.
			if (page == 1) {
				ToastUtil.showShort(getActivity(), R.string.is_fast);
			} else {
				page = page - 1;
				// 跳转到该页的内容
				setPage(page);
			}
			break;
		case R.id.tv_content:
			// The popup receives the displayed text with surrounding whitespace trimmed.
			CommonUtil.showPopUp(getActivity(), tv_show, tv_content.getText()
					.toString().trim());
			break;
		case R.id.iv_next: // 跳转到下一页
			// Steps forward first and undoes the step past the end: from 270 it goes to 271, falls
			// back to 270 and shows the last-page toast.
			page = page + 1;
			if (page > 270) {
				page = page - 1;
				ToastUtil.showShort(getActivity(), R.string.is_last);
			} else {
				// 跳转到该页的内容
				setPage(page);
			}
			break;
		case R.id.tv_goto: // 跳转
			String str = et_page.getText().toString().trim();
			// Input that is empty after trimming gets a toast and no page change.
			if (str == null || str.equals("") || str.length() <= 0) {
				ToastUtil.showShort(getActivity(), R.string.et_is_null);
			} else {
				// The typed text is trimmed and parsed as a decimal page number.
				int goto_page = Integer.valueOf(et_page.getText().toString()
						.trim());
				// A value outside 1..270 is refused with a toast. Anything else is passed to setPage.
				if (goto_page > 270 || goto_page < 1) {
					ToastUtil.showShort(getActivity(), R.string.et_is_out);
				} else {
					setPage(goto_page);
				}
			}
			break;
		default:
			break;
		}
	}

	// 设置页面相关
	private void setPage(int page) {
		// Loads joke_<page>.txt, for example joke_5.txt for page 5. On IOException the old text
		// and page stay as they were.
		try {
			InputStream inputStream = getResources().getAssets()
					.open("joke_" + page + ".txt");
			tv_content.setText(TxtReaderUtil.getString(inputStream));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Reached only after a successful read, so the field, label and saved page all move
		// together.
		this.page = page;
		tv_now_page.setText(page + "");
        PreferencesUtil.setJokePage(page);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Statistics tracking is started here and stopped in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
