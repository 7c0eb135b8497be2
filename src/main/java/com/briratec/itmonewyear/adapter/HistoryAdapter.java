/*
 * List adapter for search history rows, each showing a History name and a delete icon. The list is
 * the caller's own object and is not copied. Deleting a row removes the name from the history
 * table, drops the item from that same list, refreshes the view and sends message 0x63 to the
 * caller's handler.
 */
package com.briratec.itmonewyear.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.itmonewyear.R;
import com.briratec.itmonewyear.download.HistoryDao;
import com.briratec.itmonewyear.model.History;

import java.util.List;

/**
 * 搜索历史列表；删除一行后从表和传入的list中移除，并向handler发送0x63
 */
public class HistoryAdapter extends BaseAdapter {

	private Context context;
	private List<History> list;
	private Handler handler;

	public HistoryAdapter(Context ctx, List<History> list, Handler handler) {
		this.context = ctx;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored in their tag and skip inflating and looking up
		// views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
			holder = new ViewHolder();
			holder.tv_history_name = (TextView) convertView.findViewById(R.id.tv_history_name);
			holder.image_delete = (ImageView) convertView.findViewById(R.id.image_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final History history = list.get(position);
		holder.tv_history_name.setText(history.getName());
		// A new listener is set on every bind, so a recycled row deletes the item now shown in it
		// rather than the one it showed before.
		holder.image_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryDao historyDao = new HistoryDao(context);
				// Deleting by name removes every table row with that name, while list.remove drops
				// only the first equal entry from memory.
				historyDao.delete(history.getName());
				// Each click opens its own DAO and closes it right after the delete.
				historyDao.closeDatabase();
				list.remove(history);
				notifyDataSetChanged();
				// Sent after the list has already shrunk and the adapter has been notified.
				handler.sendEmptyMessage(0x63);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_history_name;
		ImageView image_delete;
	}
}
