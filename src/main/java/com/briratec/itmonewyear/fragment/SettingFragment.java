/*
 * A settings screen whose five rows each either open another screen or copy a fixed account name
 * to the clipboard. onCreateView inflates the layout once and reuses it. onActivityCreated then
 * looks up the rows and registers the fragment itself as their click listener. onClick picks the
 * action by the clicked view's id, while onResume and onPause report this screen to the Baidu
 * statistics service.
 */
package com.briratec.itmonewyear.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseFragment;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.activity.AboutUsActivity;
import com.briratec.itmonewyear.activity.GameManageActivity;
import com.briratec.itmonewyear.activity.WebViewActivity;
import com.briratec.itmonewyear.util.ToastUtil;

/**
 * The type Setting fragment.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept when the view is recreated; every row lookup in doInitFindView goes
     * through it, so it must be set before onActivityCreated runs.
     */
    private View mRootView;
    private LinearLayout mLinearLayoutManage;
    private LinearLayout mLinearLayoutItmo;
    private LinearLayout mLinearLayoutWeixin;
    private LinearLayout mLinearLayoutWeibo;
    private LinearLayout mLinearLayoutAbout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view inflated on an earlier pass instead of rebuilding it, so the rows keep
        // their state when the fragment's view is created again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_setting, null);
        }
        // A view can have only one parent, so the cached view is detached from the container it
        // was last in before being returned; adding a view that still has a parent throws.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookup comes first because it fills the row fields and attaches the listeners that
        // onClick depends on.
        doInitFindView();
        doInitData();
    }

    private void initData() {

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 99:
                    closeProgressDialog();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void doInitFindView() {
        // All five rows share this fragment as listener and onClick tells them apart by view id,
        // so a new row needs both a listener here and a case in onClick.
        mLinearLayoutManage = (LinearLayout) mRootView.findViewById(R.id.ll_setting_manage);
        mLinearLayoutItmo = (LinearLayout) mRootView.findViewById(R.id.ll_setting_itmo);
        mLinearLayoutWeixin = (LinearLayout) mRootView.findViewById(R.id.ll_setting_weixin);
        mLinearLayoutWeibo = (LinearLayout) mRootView.findViewById(R.id.ll_setting_weibo);
        mLinearLayoutAbout = (LinearLayout) mRootView.findViewById(R.id.ll_setting_about);

        mLinearLayoutManage.setOnClickListener(this);
        mLinearLayoutItmo.setOnClickListener(this);
        mLinearLayoutWeixin.setOnClickListener(this);
        mLinearLayoutWeibo.setOnClickListener(this);
        mLinearLayoutAbout.setOnClickListener(this);
    }

    @Override
    public void doInitData() {

    }

    @Override
    public void onBoardCast(int what, Object... objects) {

    }

    @Override
    public void onClick(View v) {
        // Any id without a case leaves the switch without doing anything.
        switch (v.getId()) {
            case R.id.ll_setting_manage: {
                Intent intent_manage = new Intent(getActivity(), GameManageActivity.class);
                startActivity(intent_manage);
                // The transition override only takes effect when called right after startActivity,
                // which is why it follows each launch; every screen opened here uses the same fade
                // and hold pair.
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
            }
            break;
            case R.id.ll_setting_itmo: {
                // Both web rows open the in-app web view with a fixed page address under
                // DETAIL_URL and FLAG set to true; they differ only in the address passed.
                Intent intent_itmo = new Intent(getActivity(), WebViewActivity.class);
                intent_itmo.putExtra(WebViewActivity.DETAIL_URL, "http://m.maker.example/");
                intent_itmo.putExtra(WebViewActivity.FLAG, true);
                startActivity(intent_itmo);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
            }
            break;
            case R.id.ll_setting_weixin:
                // Unlike the other rows this one opens no screen: it puts a fixed account name on
                // the system clipboard and confirms with a short toast.
                ClipboardManager c = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                c.setText("demoaccount");
                ToastUtil.showShort(getActivity(), "已复制到粘贴板");
                break;
            case R.id.ll_setting_weibo: {
                Intent intent_weibo = new Intent(getActivity(), WebViewActivity.class);
                intent_weibo.putExtra(WebViewActivity.DETAIL_URL, "http://weibo.com/u/1000000000");
                intent_weibo.putExtra(WebViewActivity.FLAG, true);
                startActivity(intent_weibo);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
            }
            break;
            case R.id.ll_setting_about: {
                Intent intent_about = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent_about);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
            }
            break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause below, so the two calls bracket the time this fragment
        // is in the foreground for the statistics.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
