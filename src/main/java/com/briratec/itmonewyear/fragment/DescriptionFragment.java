/*
 * Shows three description images, each paired with a download button, inside a view that is
 * inflated once and then reused. Android calls onCreateView and then onActivityCreated.
 * onActivityCreated looks up the views and routes all six clicks to one onClick. A thumbnail click
 * opens ShowImageActivity for its drawable. A download click decodes that same drawable and passes
 * it to saveBitmap, which writes it into the app's download folder. onResume and onPause report
 * this page to StatService.
 */
package com.briratec.itmonewyear.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.BaseFragment;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.activity.ShowImageActivity;
import com.briratec.itmonewyear.util.AnimationUtils;
import com.briratec.itmonewyear.util.FileUtil;
import com.briratec.itmonewyear.util.PhotoUtil;
import com.briratec.itmonewyear.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 描述界面
 *
 */
public class DescriptionFragment extends BaseFragment implements
        View.OnClickListener{

    
    /**
     * Inflated only once and then kept, so the same view tree and its listeners are handed back
     * each time the fragment builds its view again.
     */
    private View mRootView;//缓存Fragment view
    public static final String CLICK_REFRESH = "click_refresh";
    private Context context;
    private ImageView iv_description1;
    private ImageView iv_description2;
    private ImageView iv_description3;
    private ImageView iv_downlad1;
    private ImageView iv_downlad2;
    private ImageView iv_downlad3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * The cached root is removed from any earlier parent before it is returned. A View can have
     * only one parent, so returning a root that is still attached would make the container's
     * addView throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_description, null);
        }
        ViewGroup p = (ViewGroup) mRootView.getParent();
        if (p != null) {
            p.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * This runs after onCreateView, so mRootView is already set when doInitFindView looks up views
     * in it. Finding the views has to happen before doInitData.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        doInitFindView();
        doInitData();
    }

    private void initData() {

    }

    /**
     * All six image views share this fragment as their click listener. Only the three download
     * buttons get the touch-darkening effect.
     */
    @Override
    public void doInitFindView() {
        iv_description1 = (ImageView) mRootView.findViewById(R.id.iv_description1);
        iv_description2 = (ImageView) mRootView.findViewById(R.id.iv_description2);
        iv_description3 = (ImageView) mRootView.findViewById(R.id.iv_description3);
        iv_downlad1 = (ImageView) mRootView.findViewById(R.id.iv_downlad1);
        iv_downlad2 = (ImageView) mRootView.findViewById(R.id.iv_downlad2);
        iv_downlad3 = (ImageView) mRootView.findViewById(R.id.iv_downlad3);
        iv_description1.setOnClickListener(this);
        iv_description2.setOnClickListener(this);
        iv_description3.setOnClickListener(this);
        iv_downlad1.setOnClickListener(this);
        iv_downlad2.setOnClickListener(this);
        iv_downlad3.setOnClickListener(this);

        AnimationUtils.addTouchDark(iv_downlad1);
        AnimationUtils.addTouchDark(iv_downlad2);
        AnimationUtils.addTouchDark(iv_downlad3);
    }

    @Override
    public void doInitData() {


    }

    @Override
    public void onBoardCast(int what, Object... params) {

    }

    /**
     * Each thumbnail case and its download case name the same drawable. So the image a user views
     * is the image that gets saved. Any ids not listed here fall through to default and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_description1:
            {
                // The drawable resource id goes into the "image" extra. overridePendingTransition
                // must follow startActivity directly so that the new screen fades in instead of
                // using the default animation.
                Intent intent1 = new Intent(getActivity(), ShowImageActivity.class);
                intent1.putExtra("image", R.drawable.iv_description1);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
            }
            case R.id.iv_downlad1:
            {
                // The file name is the decimal resource id plus ".jpg". The same image therefore
                // always maps to the same file, so a repeat download replaces the earlier copy.
                Bitmap bitMap = PhotoUtil.readBitMap(getActivity(), R.drawable.iv_description1);
                saveBitmap(bitMap, String.valueOf(R.drawable.iv_description1) + ".jpg");
                break;
            }
            case R.id.iv_description2:
            {
                Intent intent2 = new Intent(getActivity(), ShowImageActivity.class);
                intent2.putExtra("image", R.drawable.iv_description2);
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
            }
            case R.id.iv_downlad2:
            {
                Bitmap bitMap = PhotoUtil.readBitMap(getActivity(), R.drawable.iv_description2);
                saveBitmap(bitMap, String.valueOf(R.drawable.iv_description2) + ".jpg");
                
                break;
            }
            case R.id.iv_description3:
            {
                Intent intent3 = new Intent(getActivity(), ShowImageActivity.class);
                intent3.putExtra("image", R.drawable.iv_description3);
                startActivity(intent3);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
            }
            case R.id.iv_downlad3:
            {
                Bitmap bitMap = PhotoUtil.readBitMap(getActivity(), R.drawable.iv_description3);
                saveBitmap(bitMap, String.valueOf(R.drawable.iv_description3) + ".jpg");
                break;
            }
            default:
                break;
        }
    }
    

    /**
     * Builds the target as fileName inside FileUtil.getDownloadPath. If a file with that name
     * already exists, it is deleted first and then written again, so the newest bitmap replaces
     * it.
     */
    public void saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(FileUtil.getDownloadPath(getActivity()), fileName);
        if (file.exists()) {
            file.delete();
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush();
                        // The toast follows only a written image. I/O errors are only logged, and
                        // the user sees no message.
                        ToastUtil.showShort(getActivity(), R.string.download_finish);
                    }
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // This is the same write as the branch above. The finally block closes the stream
                // whether compress succeeds, returns false or throws. A FileNotFoundException from
                // opening the stream skips the write and the toast.
                FileOutputStream out = new FileOutputStream(file);
                try {
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush();
                        ToastUtil.showShort(getActivity(), R.string.download_finish);
                    }
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * onResume here and onPause below call StatService in matching lifecycle callbacks. Each
     * visible period of the fragment is therefore reported as a start followed by an end.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);

    }
}
