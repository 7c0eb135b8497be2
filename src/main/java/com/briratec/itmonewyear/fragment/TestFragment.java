/*
 * Shows one of 21 numbered question texts read from assets, lets the user page back and forth or
 * jump to a number, and reveals a matching answer text on demand. doInitData restores the last
 * page from preferences and calls setPage, which loads the question, hides any shown answer,
 * scrolls to the top and saves the page. The page field is the shared cursor: onClick moves it,
 * and setPage and showAnswer write the loaded number to it and to preferences. Scrolling is posted
 * through mHandler so it runs after the current layout work.
 */
package com.briratec.itmonewyear.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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

public class TestFragment extends BaseFragment implements View.OnClickListener{

    public static final String CLICK_REFRESH = "click_refresh";

    /**
     * Inflated once and reused across view recreation; doInitFindView reads every widget from it.
     */
    private View mRootView;
    private TextView tv_content,tv_now_page,tv_sum_page ;
    private TextView tv_show,tv_goto,tv_answer;
    private EditText et_page;
    private ImageView iv_back,iv_next;
    /**
     * Current page, kept within 1..21 by the checks in onClick; setPage and showAnswer also write
     * it once their asset has loaded.
     */
    private int page;
    private Context context;
    private ScrollView mScrollView ;

    /**
     * Bound to the thread that creates the fragment; scroll requests go through it so they run
     * after the views have taken in the new text.
     */
    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            // Same layout as WishFragment; this class also uses the answer view and the scroll
            // view it contains.
            mRootView = inflater.inflate(R.layout.fragment_common, null);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A view can have only one parent, so the cached view is detached from its previous
        // container before being handed back.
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
        tv_answer = (TextView) mRootView.findViewById(R.id.tv_answer);
        tv_now_page = (TextView) mRootView.findViewById(R.id.tv_now_page);
        tv_sum_page = (TextView) mRootView.findViewById(R.id.tv_sum_page);
        tv_goto = (TextView) mRootView.findViewById(R.id.tv_goto);
        et_page = (EditText) mRootView.findViewById(R.id.et_page);
        iv_back = (ImageView) mRootView.findViewById(R.id.iv_back);
        tv_show = (TextView) mRootView.findViewById(R.id.tv_show);
        iv_next = (ImageView) mRootView.findViewById(R.id.iv_next);

        mScrollView = (ScrollView) mRootView.findViewById(R.id.scroll_view);

        iv_back.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        tv_content.setOnClickListener(this);
        tv_goto.setOnClickListener(this);
        tv_show.setOnClickListener(this);

        // Forced visible here because this screen needs the answer toggle; WishFragment uses the
        // same layout without this call.
        tv_show.setVisibility(View.VISIBLE);

        AnimationUtils.addTouchDark(iv_back);
        AnimationUtils.addTouchDark(iv_next);
    }

    @Override
    public void doInitData() {
        // The stored page goes straight to setPage with no range check, so preferences must hold a
        // page that has a matching asset file.
        page = PreferencesUtil.getTestPage();
        // The total of 21 is fixed text and has to agree with the 21 limits checked in onClick and
        // for tv_goto.
        tv_sum_page.setText("/21");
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
                // Page 1 is the floor: a toast is shown and page stays unchanged.
                if (page == 1){
                    ToastUtil.showShort(getActivity(), R.string.is_fast);
                }else {
                    page--;
                    setPage(page);
                }
                break;
            case R.id.tv_content:
                // Tapping the question passes its trimmed text to a popup anchored on tv_show.
                CommonUtil.showPopUp(getActivity(), tv_show, tv_content.getText().toString().trim());
                break;
            case R.id.tv_show:
                // tv_show toggles the answer: GONE means it is hidden, so this branch loads and
                // reveals it, while the else branch hides it, restores the label and scrolls back
                // up.
                if (tv_answer.getVisibility() == View.GONE){
                    showAnswer(page);
                    // 滚动到答案位置
                    final int[] location = new int[2];
                    // The answer's screen position is captured here and read later inside the
                    // posted Runnable, which is why the array is final.
                    tv_answer.getLocationOnScreen(location);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: an answer at screen y 1500 in a 1000-pixel-tall scroll view
                            // gives 500, a smooth scroll to 500; at y 600 the result is −400, so
                            // the view jumps to the bottom instead.
                            int heights = location[1] - mScrollView.getMeasuredHeight();
                            if (heights < 0) {
                                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            } else {
                                mScrollView.smoothScrollTo(0, heights);
                            }
                        }
                    });
                }else {
                    tv_answer.setVisibility(View.GONE);
                    tv_show.setText(R.string.show);
                    scrollToTop();
                }
                break;
            case R.id.iv_next:
                // Incremented first and rolled back past 21, so from 21 the page stays at 21 with
                // a toast, while 20 becomes 21 and loads.
                page++;
                if (page > 21){
                    page--;
                    ToastUtil.showShort(getActivity(), R.string.is_last);
                }else {
                    setPage(page);
                }
                break;
            case R.id.tv_goto:
                // Blank input gives the empty-input toast and a number outside 1..21 the
                // out-of-range toast; any other number goes to setPage, which updates page itself.
                String str = et_page.getText().toString().trim();
                if (str!=null && str.length()>0){
                    int goto_page = Integer.valueOf(et_page.getText().toString().trim());
                    if (goto_page>21 || goto_page<1){
                        ToastUtil.showShort(getActivity(),R.string.et_is_out);
                    }else {
                        setPage(goto_page);
                    }
                }else {
                    ToastUtil.showShort(getActivity(),R.string.et_is_null);
                }
                break;
        }
    }

    /**
     * Reads the question file test_N.txt for page N, for example test_7.txt for page 7. All view
     * changes and saving come after the read, so a missing file leaves the screen and the stored
     * page as they were.
     */
    private void setPage(int pages){
        try {
            InputStream inputStream = getResources().getAssets().open("test_"+pages+".txt");
            String string = TxtReaderUtil.getString(inputStream);
            // The previous page's answer is hidden and the toggle label reset, so a new question
            // never shows a stale answer.
            tv_answer.setVisibility(View.GONE);
            tv_show.setText(R.string.show);

            tv_content.setText(string);
            scrollToTop();
            page = pages;
            tv_now_page.setText(pages+"");
            PreferencesUtil.setTestPage(pages);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answer files are named by putting 0 before the page number: page 7 reads test_07.txt and
     * page 12 reads test_012.txt. Like setPage, it also rewrites page, the page label and the
     * stored page.
     */
    private void showAnswer(int pages){
        try {
            InputStream inputStream = getResources().getAssets().open("test_0"+pages+".txt");
            String string = TxtReaderUtil.getString(inputStream);
            tv_answer.setVisibility(View.VISIBLE);
            tv_show.setText(R.string.is_show);

            tv_answer.setText(string);
            page = pages;
            tv_now_page.setText(pages+"");
            PreferencesUtil.setTestPage(pages);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 滚动条回到顶端
     */
    private void scrollToTop() {
        // Posted rather than run at once so the scroll happens after the new text has been laid
        // out; scrolling right away could use the old content height.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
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
