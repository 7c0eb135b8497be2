/*
 * Extends the game list entry with detail-only fields such as score, update time, area, video and
 * the tag and image lists. Equality and hashing are inherited from GameModel, so a detail and a
 * list entry with the same id compare equal. The two list fields start empty and their setters
 * swap null for a new empty list, so getTag and getImage never return null.
 */
package com.briratec.itmonewyear.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情（id、名称、封面、大小、介绍、包名、下载地址、版本同GameModel）
 */
public class GameDetailModel extends GameModel {
	private static final long serialVersionUID = 1L;

	private String score;
	private String utime;
	private String is_need_vpn;
	private String is_need_google_play;
	private String extraDataUrl;
	private String area;
	private String video;
	private String video_img;
	/**
	 * Starts non-null, and setTag keeps it that way even when given null.
	 */
	private List<String> tag = new ArrayList<String>();
	private List<String> image = new ArrayList<String>();

	public GameDetailModel() {
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUtime() {
		return utime;
	}

	public void setUtime(String utime) {
		this.utime = utime;
	}

	public String getIs_need_vpn() {
		return is_need_vpn;
	}

	public void setIs_need_vpn(String is_need_vpn) {
		this.is_need_vpn = is_need_vpn;
	}

	public String getIs_need_google_play() {
		return is_need_google_play;
	}

	public void setIs_need_google_play(String is_need_google_play) {
		this.is_need_google_play = is_need_google_play;
	}

	public String getExtraDataUrl() {
		return extraDataUrl;
	}

	public void setExtraDataUrl(String extraDataUrl) {
		this.extraDataUrl = extraDataUrl;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideo_img() {
		return video_img;
	}

	public void setVideo_img(String video_img) {
		this.video_img = video_img;
	}

	public List<String> getTag() {
		return tag;
	}

	public void setTag(List<String> tag) {
		// A null argument becomes an empty list so callers can iterate the result without a null
		// check.
		this.tag = tag == null ? new ArrayList<String>() : tag;
	}

	public List<String> getImage() {
		return image;
	}

	public void setImage(List<String> image) {
		this.image = image == null ? new ArrayList<String>() : image;
	}

	@Override
	public String toString() {
		// The inherited fields are private to GameModel, so they are read here through its
		// getters.
		return "GameDetailModel [id=" + getId() + ", name=" + getName() + ", cover="
				+ getCover() + ", score=" + score + ", apk_version=" + getApk_version()
				+ ", size=" + getSize() + ", utime=" + utime + ", is_need_vpn="
				+ is_need_vpn + ", is_need_google_play=" + is_need_google_play
				+ ", extraDataUrl=" + extraDataUrl + ", area=" + area
				+ ", content=" + getContent() + ", video=" + video + ", video_img="
				+ video_img + ", furl=" + getFurl() + ", package=" + getPackage()
				+ ", tag=" + tag + ", image=" + image + "]";
	}
}
