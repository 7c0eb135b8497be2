/*
 * Holds the view references of one game list row, so the row's child views can be looked up once
 * and reused when the row is recycled. The fields are public and are filled and read by the code
 * that inflates and binds the row.
 */
package com.briratec.itmonewyear.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.itmonewyear.view.MyProgressBar;

public class GameViewHolder {
	public  LinearLayout ll_item_game;
	public  LinearLayout item_top;
	public  ImageView   iv_item_top;
	public  TextView tv_game_class;
	public  TextView tv_game_size;
	public  ImageView iv_game_cover;
	public  TextView tv_game_name;
	public  MyProgressBar pb_game_download;
	public  View divide_line;
	public  TextView tv_game_download;
	public  View  divide_view;
	public  TextView tv_item_top;
}
