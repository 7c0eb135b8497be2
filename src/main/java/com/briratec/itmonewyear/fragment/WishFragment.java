/*
 * Pages through 120 wish texts read from assets, with back and next buttons and a number field to
 * jump to, and resumes on the last page viewed. It follows the same layout and flow as
 * TestFragment but has no answer view. doInitData reads the saved page from preferences and hands
 * it to setPage. onClick keeps moves within 1..120 before calling setPage, which loads wish_N.txt
 * and then records N in page, the page label and preferences.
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

public class WishFragment extends BaseFragment implements View.OnClickListener{

    public static final String CLICK_REFRESH = "click_refresh";

    /**
     * Inflated once and reused across view recreation; doInitFindView reads every widget from it.
     */
    private View mRootView;
    private TextView tv_content,tv_now_page,tv_sum_page ;
    private TextView tv_show,tv_goto;
    private EditText et_page;
    private ImageView iv_back,iv_next;
    /**
     * Current page, kept within 1..120 by the checks in onClick and written by setPage after a
     * successful load.
     */
    private int page;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reuses the earlier inflated view so it is not rebuilt each time the fragment's view is
        // created.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_common, null);
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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
        // Looked up only to anchor the popup; unlike TestFragment it gets no click listener and is
        // not made visible here.
        tv_show = (TextView) mRootView.findViewById(R.id.tv_show);

        iv_back.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        tv_goto.setOnClickListener(this);

        tv_content.setOnClickListener(this);

        AnimationUtils.addTouchDark(iv_back);
        AnimationUtils.addTouchDark(iv_next);
    }

    @Override
    public void doInitData() {
        // The stored page goes straight to setPage without a range check, so it must have a
        // matching wish asset.
        page = PreferencesUtil.getWishPage();
        // The fixed total must stay in step with the 120 limits in onClick.
        tv_sum_page.setText("/120");
        tv_now_page.setText(page+"");
        setPage(page);
    }

    @Override
    public void onBoardCast(int what, Object... objects) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Page 1 is the floor: a toast is shown and page is left as it is.
                if (page == 1){
                    ToastUtil.showShort(getActivity(), R.string.is_fast);
                }else {
                    page--;
                    setPage(page);
                }
                break;
            case R.id.tv_content:
                // Tapping the wish text passes its trimmed contents to a popup anchored on
                // tv_show.
                CommonUtil.showPopUp(getActivity(), tv_show, tv_content.getText().toString().trim());
                break;
            case R.id.iv_next:
                // Incremented first and rolled back past 120, so from 120 it stays at 120 with a
                // toast, while 119 becomes 120 and loads.
                page++;
                if (page > 120){
                    page--;
                    ToastUtil.showShort(getActivity(), R.string.is_last);
                }else {
                    setPage(page);
                }
                break;
            case R.id.tv_goto:
                // Blank input gives the empty-input toast and numbers outside 1..120 the
                // out-of-range toast; any other number goes to setPage, which sets page itself.
                String str = et_page.getText().toString().trim();
                if (str!=null && str.length()>0){
                    int goto_page = Integer.valueOf(et_page.getText().toString().trim());
                    if (goto_page>120 || goto_page<1){
                        ToastUtil.showShort(getActivity(), R.string.et_is_out);
                    }else {
                        setPage(goto_page);
                    }
                }else {
                    ToastUtil.showShort(getActivity(), R.string.et_is_null);
                }
                break;
        }
    }

    /**
     * For page N it reads wish_N.txt, so page 45 reads wish_45.txt; the text is set inside the
     * try, so a failed open or read changes nothing on screen.
     */
    private void setPage(int pages){
        try {
            InputStream inputStream = getResources().getAssets().open("wish_"+pages+".txt");
            tv_content.setText(TxtReaderUtil.getString(inputStream));
        } catch (IOException e) {
            e.printStackTrace();
            // The label and saved page stay with the text still on screen.
            return;
        }
        page = pages;
        tv_now_page.setText(pages+"");
        PreferencesUtil.setWishPage(pages);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the statistics see when this page is in the
        // foreground.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
