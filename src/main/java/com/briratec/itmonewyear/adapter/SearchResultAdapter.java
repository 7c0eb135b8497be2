/*
 * Lists search results, one row per DataModel, and colours the first match of the search key in
 * each title red. Rows reuse a ViewHolder stored as the tag. Each bind sets the title, time and
 * view count and attaches a click listener. That listener opens WebViewActivity with the result's
 * detail URL and a fixed page title, then logs a StatService event named id_data_detail with the
 * title as its label. The icon is loaded only when PreferencesUtil.isLoadingImg() returns true.
 */
package com.briratec.itmonewyear.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.activity.WebViewActivity;
import com.briratec.itmonewyear.model.DataModel;
import com.briratec.itmonewyear.util.PhotoUtil;
import com.briratec.itmonewyear.util.PreferencesUtil;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private List<DataModel> list;
    /**
     * This is the search text to highlight in each title. It is kept for the adapter's life, so a
     * new search needs a new adapter.
     */
    private String key;

    public SearchResultAdapter(Context context, List<DataModel> list, String key) {
        this.context = context;
        this.list = list;
        this.key = key;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the DataModel itself, and it throws for a position
        // outside the list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final DataModel model = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_list, parent, false);
            holder = new ViewHolder();
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.mImage = (ImageView) convertView.findViewById(R.id.img_cover);
            holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTextViewTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTextViewViewCount = (TextView) convertView.findViewById(R.id.tv_look);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the first match is coloured. Title "abcab" with key "ab" gives i = 0, so characters
        // 0 and 1 turn red. An empty key matches at 0 and colours nothing. A null key or title
        // throws.
        int i = model.getTitle().indexOf(key);
        if(i != -1) {
            SpannableStringBuilder style = new SpannableStringBuilder(model.getTitle());
            // The span covers exactly the key's length from the match start. For example, key
            // length 2 at i = 0 gives the range 0 to 2, which setSpan treats as end-exclusive.
            style.setSpan(new ForegroundColorSpan(Color.RED), i, i + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.mTextViewTitle.setText(style);
        } else {
            // Passing the plain title replaces any coloured span that a recycled row still holds
            // from an earlier result.
            holder.mTextViewTitle.setText(model.getTitle());
        }

        holder.mTextViewTime.setText(model.getTime());
        holder.mTextViewViewCount.setText(model.getView_count());

        // The listener is set again on every bind so that it opens the result shown now, not the
        // one the recycled row held.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.DETAIL_URL, model.getDetail_url());
                intent.putExtra(WebViewActivity.TITLE,"正文");
                context.startActivity(intent);
                // The event is logged after the activity is started, with the title as its label
                // and a count of 1.
                StatService.onEvent(context, "id_data_detail", model.getTitle(), 1);
            }
        });

        // When image loading is off, the ImageView is not touched on this bind.
        if (PreferencesUtil.isLoadingImg()) {
            PhotoUtil.displayWidthsImage(model.getIcon(), holder.mImage);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView mTextViewTitle;
        TextView mTextViewTime;
        ImageView mImage;
        TextView mTextViewViewCount;
        RelativeLayout rl_item;
    }
}
