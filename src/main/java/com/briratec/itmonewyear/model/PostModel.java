/*
 * Post shown as a search result: link, avatar, creation time, username, title and good_count, plus
 * image and tag lists. Both lists start empty and their setters replace null with a new empty
 * list, so getImgs and getTags never return null. The other fields stay null until set.
 */
package com.briratec.itmonewyear.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子（搜索结果）
 */
public class PostModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String url;
	private String avatar;
	private String create_time;
	private String username;
	private String title;
	private String good_count;
	private List<String> imgs = new ArrayList<String>();
	private List<String> tags = new ArrayList<String>();

	public PostModel() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGood_count() {
		return good_count;
	}

	public void setGood_count(String good_count) {
		this.good_count = good_count;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(List<String> imgs) {
		// The given list is stored as is, not copied, so later changes by the caller show through
		// this model.
		this.imgs = imgs == null ? new ArrayList<String>() : imgs;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags == null ? new ArrayList<String>() : tags;
	}
}
