/*
 * Shows a list of posts, one row per PostModel in the list given at construction, and inflates
 * item_infor_list only when the list offers no recycled row. getView looks up the child views once
 * per inflated row, stores them in a ViewHolder kept as the row's tag, and passes that holder with
 * the post to initView. Because rows are recycled, initView has to undo what the previous post
 * left behind. It clears the tag flow layout and sets the visibility of all three image slots
 * again on every call before it binds the tags, avatar, texts and images.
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
import com.briratec.itmonewyear.model.PostModel;
import com.briratec.itmonewyear.util.PhotoUtil;
import com.briratec.itmonewyear.view.FlowLayout;

import java.util.List;

public class ContextAdapter extends BaseAdapter {
    private Context context;
    private List<PostModel> list;

    public ContextAdapter(Context context, List<PostModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView, which calls list.get without a check, is not
        // reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the PostModel, so a caller that wants the
        // post must index the list itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final PostModel model = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_infor_list, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.iv_cover1 = (ImageView) convertView.findViewById(R.id.iv_cover1);
            holder.iv_cover2 = (ImageView) convertView.findViewById(R.id.iv_cover2);
            holder.iv_cover3 = (ImageView) convertView.findViewById(R.id.iv_cover3);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.fl_detail_tag = (FlowLayout) convertView.findViewById(R.id.fl_detail_tag);
            holder.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
            holder.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_num);

            // Storing the holder as the tag lets a recycled convertView skip every findViewById
            // lookup in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initView(holder, model);
        return convertView;
    }

    private void initView(ViewHolder holder, PostModel model) {

        // A recycled row still holds the tag views of its previous post, so without this clear the
        // tags would pile up on each reuse.
        holder.fl_detail_tag.removeAllViews();
        // getTags is read on each pass and must not be null; an empty list leaves the flow layout
        // empty.
        for (int i = 0; i < model.getTags().size(); i++) {
            String tag = model.getTags().get(i);
            // Each tag gets its own inflated view; the tag text is also set as the view's tag.
            View view = LayoutInflater.from(context).inflate(R.layout.item_list_tag, null);
            TextView tv_tag = (TextView) view.findViewById(R.id.item_tag);
            tv_tag.setTag(tag);
            tv_tag.setText(tag);
            tv_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.fl_detail_tag.addView(view);
        }

        PhotoUtil.displayLocal(model.getAvatar(), holder.iv_cover);
        holder.tv_time.setText(model.getCreate_time());
        holder.tv_name.setText(model.getUsername());
        holder.tv_context.setText(model.getTitle());
        holder.tv_like_num.setText(model.getGood_count());

        List<String> imgs = model.getImgs();
        // Slots used by one or two images leave the unused slots INVISIBLE, so they keep their
        // space, and only a post with no images collapses them with GONE. For example, two images
        // show imgs 0 and 1 in slots 1 and 2 and leave slot 3 invisible. Images beyond the third
        // are never shown.
        if (imgs.size() > 0) {
            holder.iv_cover1.setVisibility(View.VISIBLE);
            holder.iv_cover2.setVisibility(View.INVISIBLE);
            holder.iv_cover3.setVisibility(View.INVISIBLE);
            PhotoUtil.displayWidthsImage(imgs.get(0),holder.iv_cover1);
            if (imgs.size() > 1) {
                holder.iv_cover2.setVisibility(View.VISIBLE);
                holder.iv_cover3.setVisibility(View.INVISIBLE);
                PhotoUtil.displayWidthsImage(imgs.get(1),holder.iv_cover2);
                if (imgs.size() > 2) {
                    holder.iv_cover3.setVisibility(View.VISIBLE);
                    PhotoUtil.displayWidthsImage(imgs.get(2),holder.iv_cover3);
                }
            }
        } else {
            // A post without images hides the slots a recycled row may still show.
            holder.iv_cover1.setVisibility(View.GONE);
            holder.iv_cover2.setVisibility(View.GONE);
            holder.iv_cover3.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the child views found once in getView, with one instance per inflated row, reached
     * again through the row's tag.
     */
    public class ViewHolder {
        ImageView iv_cover;
        FlowLayout fl_detail_tag;
        ImageView iv_cover1;
        ImageView iv_cover2;
        ImageView iv_cover3;
        ImageView iv_like;
        LinearLayout ll_like;
        TextView tv_time;
        TextView tv_name;
        TextView tv_context;
        TextView tv_like_num;
    }
}
