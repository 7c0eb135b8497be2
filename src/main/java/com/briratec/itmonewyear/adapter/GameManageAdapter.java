/*
 * Lists games on a download-management screen, one row per GameModel, with rows recycled through a
 * ViewHolder stored as the row tag. initView binds the cover, name and size and builds
 * DownloadData through DownloadHelper. It then passes the row's progress bar, texts and status
 * layout with that data to a new DownloadManage before calling setProgressBar. The delete control
 * cancels the game's download and sends the row position to the Handler given at construction in a
 * message whose what is 0x45. The adapter does not change its list itself. Tapping the row shows
 * or hides a delete panel and its divider line together.
 */
package com.briratec.itmonewyear.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.download.DownloadData;
import com.briratec.itmonewyear.download.DownloadHelper;
import com.briratec.itmonewyear.download.DownloadManage;
import com.briratec.itmonewyear.model.GameModel;
import com.briratec.itmonewyear.util.PhotoUtil;

import java.util.List;

public class GameManageAdapter extends BaseAdapter {
    private Context context;
    private List<GameModel> list;
    /**
     * Receives the delete notices posted from row clicks and must be non-null by the time a delete
     * is tapped.
     */
    private Handler handler;

    public GameManageAdapter(Context context, List<GameModel> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the GameModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final GameModel model = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_manage, parent, false);
            holder = new ViewHolder();
            holder.mLinearLayoutGame = (LinearLayout) convertView.findViewById(R.id.ll_item_game);
            holder.ll_downloaded_delete = (LinearLayout) convertView.findViewById(R.id.ll_downloaded_delete);
            holder.mRelativeLayoutStatus = (RelativeLayout) convertView.findViewById(R.id.rl_download_status);
            holder.rl_downloaded_delete = (RelativeLayout) convertView.findViewById(R.id.rl_downloaded_delete);
            holder.mImageViewHead = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.mTextViewName = (TextView) convertView.findViewById(R.id.tv_game_name);
            holder.mTextViewPercent = (TextView) convertView.findViewById(R.id.tv_game_percent);
            holder.mTextViewSize = (TextView) convertView.findViewById(R.id.tv_game_size);
            holder.mTextViewSize2 = (TextView) convertView.findViewById(R.id.tv_game_size2);
            holder.mTextViewDownloadSize = (TextView) convertView.findViewById(R.id.tv_game_download_size);
            holder.mProgressBarDownload = (ProgressBar) convertView.findViewById(R.id.pb_game_download);
            holder.mTextViewDownload = (TextView) convertView.findViewById(R.id.tv_game_download);
            holder.divide_line = convertView.findViewById(R.id.divide_line);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initView(holder, model, position);
        return convertView;
    }

    private void initView(final ViewHolder holder, final GameModel model, final int position) {
        PhotoUtil.displayImage(model.getCover(), holder.mImageViewHead);
        holder.mTextViewName.setText(model.getName());
        // The same size string is written twice, once prefixed with a slash and once plain. For
        // example, "50M" becomes "/50M" in mTextViewSize and "50M" in mTextViewSize2.
        holder.mTextViewSize.setText("/" + model.getSize());
        holder.mTextViewSize2.setText(model.getSize());

        DownloadData downloadData = DownloadHelper.initDownloadData(model);

        DownloadManage downloadManage = new DownloadManage(context);
        // The status view and all four text views go to getDownloadStatus before setProgressBar,
        // the same order GameAdapter uses.
        downloadManage.getDownloadStatus(holder.mProgressBarDownload, holder.mTextViewDownload, holder.mTextViewPercent,
                holder.mTextViewDownloadSize, holder.mRelativeLayoutStatus, holder.mTextViewSize2, downloadData);

        downloadManage.setProgressBar();

        // The listener is replaced on every bind, so it captures the current model and position.
        // Otherwise a recycled row would act on the game it showed before.
        holder.ll_downloaded_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DownloadData is built again from the captured model rather than reused from
                // initView, so the cancel targets this row's game.
                DownloadHelper.cancelDownload(context, DownloadHelper.initDownloadData(model));
                Message msg = new Message();
                msg.what = 0x45;
                // The position goes into obj boxed as an Integer. The handler must read it
                // together with what 0x45 to know which row was deleted.
                msg.obj = position;
                handler.sendMessage(msg);

            }
        });

        holder.mLinearLayoutGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel and the divider line always change together: both are hidden if the
                // panel is showing, and both are shown otherwise.
                if (holder.rl_downloaded_delete.getVisibility() == View.VISIBLE) {
                    holder.rl_downloaded_delete.setVisibility(View.GONE);
                    holder.divide_line.setVisibility(View.GONE);
                } else {
                    holder.rl_downloaded_delete.setVisibility(View.VISIBLE);
                    holder.divide_line.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public class ViewHolder {
        ImageView mImageViewHead;
        TextView mTextViewName;
        TextView mTextViewSize;
        TextView mTextViewSize2;
        TextView mTextViewDownload;
        TextView mTextViewDownloadSize;
        TextView mTextViewPercent;
        ProgressBar mProgressBarDownload;
        RelativeLayout mRelativeLayoutStatus;
        RelativeLayout rl_downloaded_delete;
        LinearLayout ll_downloaded_delete;
        LinearLayout mLinearLayoutGame;
        View divide_line;
    }
}
