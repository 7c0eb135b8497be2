/*
 * Shows the details of one game model. newInstance puts the model into the fragment's arguments,
 * and onCreate reads it back out. onActivityCreated first measures the screen width and looks up
 * the views. It then fills a horizontal strip that holds an optional video tile followed by
 * screenshots, along with the description text and a flow of tags. Each image loads asynchronously
 * and is resized to a fixed height when it arrives. Tapping the play button opens VideoActivity,
 * asking for confirmation first when the user is off Wi-Fi. Tapping a screenshot opens
 * GameDetailsImageActivity at that screenshot's index.
 */
package com.briratec.itmonewyear.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratec.itmonewyear.BaseFragment;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.activity.GameDetailsImageActivity;
import com.briratec.itmonewyear.activity.VideoActivity;
import com.briratec.itmonewyear.interfaces.IDialog;
import com.briratec.itmonewyear.model.GameDetailModel;
import com.briratec.itmonewyear.util.DialogHelper;
import com.briratec.itmonewyear.util.NetWorkUtil;
import com.briratec.itmonewyear.util.PreferencesUtil;
import com.briratec.itmonewyear.view.ColumnHorizontalScrollView;
import com.briratec.itmonewyear.view.FlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情
 */
public class DetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private View mRootView;
	private int mScreenWidth = 0;
	/**
	 * The arguments key under which newInstance stores the model and onCreate reads it back.
	 */
	private static final String GAME_MODEL = "gameModel";
	private GameDetailModel gameModel;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	private RelativeLayout rlDetailsIntroduce;
	private ColumnHorizontalScrollView svDetailsIntroduce;
	private LinearLayout llDetailsIntroduce;
	private TextView mTextViewContent;//游戏详情
	private FlowLayout mFlowLayoutTag;//游戏标签布局
	private LinearLayout mLinearLayoutTag;
	private List<String> tagList;
	private RelativeLayout content;
	private LinearLayout mLinearLayoutFeedback;

	/**
	 * Create the fragment through this factory. onCreate reads the model from the arguments
	 * Bundle, and only this method puts it there.
	 */
	public static DetailFragment newInstance(GameDetailModel gameModel) {
		DetailFragment fragment = new DetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GAME_MODEL, gameModel);
		fragment.setArguments(bundle);
		return fragment;
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameModel = (GameDetailModel) getArguments().getSerializable(GAME_MODEL);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root is inflated only once and detached from its old parent before being returned.
		// Returning a view that still has a parent would make the container's addView throw.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_game_detail, null);
		}
		ViewGroup p = (ViewGroup) mRootView.getParent();
		if (p != null) {
			p.removeView(mRootView);
		}
		return mRootView;
	}

	/**
	 * Runs after onCreateView, so mRootView can be searched here. Because the root is cached, this
	 * can run again on views that are already filled, which is why the init methods clear their
	 * containers first.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// This must be set before initHorizontalScrollView, which passes it on to the scroll
		// view's setParam.
		mScreenWidth = dm.widthPixels;
		rlDetailsIntroduce = (RelativeLayout)mRootView.findViewById(R.id.rl_detail_introduce);
		svDetailsIntroduce = (ColumnHorizontalScrollView)mRootView.findViewById(R.id.sv_detail_introduce);
		llDetailsIntroduce = (LinearLayout)mRootView.findViewById(R.id.ll_detail_introduce);
		mTextViewContent = (TextView)mRootView.findViewById(R.id.tv_detail_content);
		mFlowLayoutTag = (FlowLayout)mRootView.findViewById(R.id.fl_detail_tag);
		mLinearLayoutTag = (LinearLayout)mRootView.findViewById(R.id.ll_detail_tag);
		content = (RelativeLayout)mRootView.findViewById(R.id.content);
		mLinearLayoutFeedback = (LinearLayout)mRootView.findViewById(R.id.ll_detail_feedback);
		mLinearLayoutFeedback.setOnClickListener(this);
		initHorizontalScrollView(gameModel);
		initContent(gameModel);
		initTagView(gameModel);
		
	}

	/**
	 * Fills the flow layout with one inflated tag item per entry from gameModel.getTag(). Each
	 * item's view tag and text are both the tag string.
	 */
	private void initTagView(GameDetailModel gameModel) {
		// Cleared first so that a second pass over the cached views does not add duplicate tags.
		mFlowLayoutTag.removeAllViews();
		tagList = new ArrayList<String>();
		tagList.addAll(gameModel.getTag());
		for (int i = 0; i < tagList.size(); i++) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.item_list_tag, null);
			TextView tvTag = (TextView)view.findViewById(R.id.item_tag);
			tvTag.setTag(tagList.get(i));
			tvTag.setText(tagList.get(i));
			tvTag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			mFlowLayoutTag.addView(view);
		}
		
		// The tag row shows only when there are tags.
		if (tagList != null && tagList.size() > 0) {
			mLinearLayoutTag.setVisibility(View.VISIBLE);
		} else {
			mLinearLayoutTag.setVisibility(View.GONE);
		}
	}

	private void initContent(GameDetailModel gameModel) {
		mTextViewContent.setText(gameModel.getContent());
	}

	/**
	 * Builds the strip from left to right. The video tile comes first if there is one, then one
	 * tile per screenshot URL in list order.
	 */
	private void initHorizontalScrollView(GameDetailModel gameModel) {
		// Shared by every image in the strip. A stub image shows while loading, and the default
		// icon shows for an empty URI or a failed load. RGB_565 uses half the memory of ARGB_8888.
		// Images are cached on disk only.
		options =  new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_default_itmo_widthss)
				.showImageForEmptyUri(R.drawable.icon_default_itmo)
				.showImageOnFail(R.drawable.icon_default_itmo)
				.imageScaleType(ImageScaleType.EXACTLY)  
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(false)//不缓存
				.cacheOnDisk (true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		List<String> imageUrls = new ArrayList<String>();
		imageUrls.addAll(gameModel.getImage());
		// Removes the tiles from any earlier pass before adding new ones.
		llDetailsIntroduce.removeAllViews();
		int count = imageUrls.size();
		svDetailsIntroduce.setParam(getActivity(), mScreenWidth,
				llDetailsIntroduce, null, null, null, rlDetailsIntroduce);

		final String video = gameModel.getVideo(); // 视频
		// The video tile is added only when the video string is non-null and non-empty. Since it
		// is added before the screenshot loop, it always sits at the far left.
		if(video != null && video.length() > 0){
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;	
			RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_video_view, null);
			final ImageView videoView = (ImageView)itemLayout.findViewById(R.id.videoView);
			final ImageView iv_start = (ImageView)itemLayout.findViewById(R.id.iv_start);
			final ImageView vidView_bag =(ImageView)itemLayout.findViewById(R.id.videoView_bag);
			imageLoader.displayImage(gameModel.getVideo_img(), videoView, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					ImageView iv = (ImageView)view;
					float width = loadedImage.getWidth();
					float height = loadedImage.getHeight();
					float scale = width / height;
					// The height is fixed at 500 pixels and the width keeps the aspect ratio. For
					// example, an 800 by 600 image gives scale 1.333 and a width of 666 pixels.
					int scaledWidth = (int) (500 * scale);
					RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
					ivParams.width = scaledWidth;
					ivParams.height = 500;
					iv.setLayoutParams(ivParams);
					// The background view gets the very same params object, so it is sized exactly
					// like the loaded thumbnail. It stays hidden until the image has loaded.
					vidView_bag.setLayoutParams(ivParams);
					iv.setImageBitmap(loadedImage);
					vidView_bag.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			llDetailsIntroduce.addView(itemLayout, layoutParams);
			 // Only the play button is given a click listener in this strip, so tapping the
			 // thumbnail itself does nothing.
			 doOnClickVideo(iv_start, video);
		}
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;	
			LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_scroll_view, null);
			ImageView mImageViewScreen = (ImageView)itemLayout.findViewById(R.id.iv_screen);
			imageLoader.displayImage(imageUrls.get(i), mImageViewScreen, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
					ImageView iv = (ImageView)view;
					float width = loadedImage.getWidth();
					float height = loadedImage.getHeight();
					float scale = width / height;
					// The same 500-pixel height rule applies here. For example, a 1080 by 1920
					// portrait image gives scale 0.5625 and a width of 281 pixels.
					int scaledWidth = (int) (500 * scale);
					LinearLayout.LayoutParams ivParams = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
					ivParams.width = scaledWidth;
					ivParams.height = 500;
					iv.setLayoutParams(ivParams);
					iv.setImageBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			llDetailsIntroduce.addView(itemLayout, layoutParams);
			// i indexes imageUrls only, so the video tile does not shift the selected position.
			doOnClickImage(mImageViewScreen, i, imageUrls);
		}
	}
	
	/**
	 * Starts VideoActivity with the video address in the PATH_STRING extra. Depending on the
	 * network and the saved preference, it either starts immediately or waits for the user to
	 * confirm.
	 */
	private void doOnClickVideo(ImageView startButton,final String url){

		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirmation is asked only when the connection is not Wi-Fi and
				// PreferencesUtil.getWifiLock() returns true. In all other cases the video starts
				// at once.
				if(!NetWorkUtil.isNetWorkWifi(getActivity()) && PreferencesUtil.getWifiLock()){
				  DialogHelper.showTipDialog(getActivity(), getActivity().getString(R.string.sure_to_play_the_video), new IDialog(){
					@Override
					public void onBoardCast(int what) {
						// A dialog result of 1 or 2 starts the video. Any other value leaves the
						// user on this page.
						if(what == 1|| what == 2){
							Intent intent = new Intent(getActivity(), VideoActivity.class);
							intent.putExtra(VideoActivity.PATH_STRING, url);
							startActivity(intent);
						}
					}
					
			    });
				}else{
					Intent intent = new Intent(getActivity(), VideoActivity.class);
					intent.putExtra(VideoActivity.PATH_STRING, url);
					startActivity(intent);
				}
				
			}
		});
	}
	
	/**
	 * Each listener captures its own index and the shared list. GameDetailsImageActivity therefore
	 * receives the full list of screenshot URLs plus the position of the one that was tapped.
	 */
	private void doOnClickImage(ImageView mImageViewScreen,
			final int i, final List<String> imageUrls) {
		mImageViewScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GameDetailsImageActivity.class);
				intent.putExtra(GameDetailsImageActivity.SELECTED, i);
				// This cast holds only because imageUrls was built as an ArrayList in
				// initHorizontalScrollView.
				intent.putStringArrayListExtra(GameDetailsImageActivity.IMAGE_LIST, (ArrayList<String>) imageUrls);
				startActivity(intent);
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
	}


	@Override
	public void onClick(View v) {
		
	}

	
}
