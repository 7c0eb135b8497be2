/*
 * Shows a list of games, one row per GameModel, with the item_game layout and a GameViewHolder
 * kept as the row tag so that recycled rows skip view lookups. initView binds the cover, name,
 * size and content text. It then builds a DownloadData for the game through DownloadHelper and
 * gives the holder and that data to a new DownloadGameManage before calling setProgressBar. After
 * binding, getView shows a section header with its own title and image above positions 0 and 2,
 * and hides the header and divider on every other row.
 */
package com.briratec.itmonewyear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.download.DownloadData;
import com.briratec.itmonewyear.download.DownloadGameManage;
import com.briratec.itmonewyear.download.DownloadHelper;
import com.briratec.itmonewyear.model.GameModel;
import com.briratec.itmonewyear.model.GameViewHolder;
import com.briratec.itmonewyear.util.PhotoUtil;
import com.briratec.itmonewyear.view.MyProgressBar;

import java.util.List;

public class GameAdapter extends BaseAdapter {
    private Context context;
    private List<GameModel> list;

    public GameAdapter(Context context, List<GameModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the GameModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GameModel model = list.get(position);
        GameViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
            holder = new GameViewHolder();
            holder.ll_item_game = (LinearLayout) convertView.findViewById(R.id.ll_item_game);
            holder.item_top = (LinearLayout) convertView.findViewById(R.id.item_top);
            holder.iv_item_top = (ImageView) convertView.findViewById(R.id.iv_item_top);
            holder.iv_game_cover = (ImageView) convertView.findViewById(R.id.iv_game_cover);

            holder.tv_item_top = (TextView) convertView.findViewById(R.id.tv_item_top);
            holder.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
            holder.tv_game_size = (TextView) convertView.findViewById(R.id.tv_game_size);
            holder.tv_game_class = (TextView) convertView.findViewById(R.id.tv_game_class);
            holder.tv_game_download = (TextView) convertView.findViewById(R.id.tv_game_download);
            holder.pb_game_download = (MyProgressBar) convertView.findViewById(R.id.pb_game_download);
            holder.divide_line = convertView.findViewById(R.id.divide_line);

            holder.divide_view = convertView.findViewById(R.id.divider_view);
            convertView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }

        // Binding happens before the header step, so header visibility is decided for the current
        // position regardless of what the recycled row showed.
        initView(holder, model);

        // Both branches set visibility, which matters for recycling. A row that showed the header
        // at position 0 and is reused at position 5 falls to the else branch and hides it again.
        if (position == 0 || position == 2) {
            holder.item_top.setVisibility(View.VISIBLE);
            holder.divide_view.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.tv_item_top.setText("二次元神器");
                holder.iv_item_top.setImageBitmap(PhotoUtil.readBitMap(context, R.drawable.ic_game_top1));
            } else if (position == 2) {
                holder.tv_item_top.setText("精品游戏推荐");
                holder.iv_item_top.setImageBitmap(PhotoUtil.readBitMap(context, R.drawable.ic_game_top2));
            }
        } else {
            holder.item_top.setVisibility(View.GONE);
            holder.divide_view.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void initView(GameViewHolder holder, GameModel model) {
        PhotoUtil.displayImage(model.getCover(), holder.iv_game_cover);
        holder.tv_game_name.setText(model.getName());
        holder.tv_game_size.setText(model.getSize());
        holder.tv_game_class.setText(model.getContent());

        // The DownloadData is derived from the model again on each bind, so the row reflects the
        // game now shown rather than the one the recycled view last held.
        DownloadData downloadData = DownloadHelper.initDownloadData(model);

        // A fresh DownloadGameManage is made per bind. It is given the holder and data through
        // getDownloadStatus first, and setProgressBar is called only after that.
        DownloadGameManage downloadManage = new DownloadGameManage(context);
        downloadManage.getDownloadStatus(holder, downloadData);
        downloadManage.setProgressBar();

    }


}
