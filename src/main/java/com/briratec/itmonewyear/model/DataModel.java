/*
 * Plain holder for one search result item: title, time, view count, detail link and icon, all kept
 * as strings and read or written only through the paired getters and setters.
 */
package com.briratec.itmonewyear.model;

/**
 * 搜索结果数据项
 */
public class DataModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String title;
	private String time;
	/**
	 * The view count is a string, so any number formatting or parsing is left to the caller.
	 */
	private String view_count;
	private String detail_url;
	private String icon;

	public DataModel() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
