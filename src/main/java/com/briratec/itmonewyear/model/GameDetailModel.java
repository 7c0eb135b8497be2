package com.briratec.itmonewyear.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情
 */
public class GameDetailModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String cover;
	private String score;
	private String apk_version;
	private String size;
	private String utime;
	private String is_need_vpn;
	private String is_need_google_play;
	private String extraDataUrl;
	private String area;
	private String content;
	private String video;
	private String video_img;
	private String furl;
	/** JSON字段 "package" */
	private String packageName;
	private List<String> tag = new ArrayList<String>();
	private List<String> image = new ArrayList<String>();

	public GameDetailModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getApk_version() {
		return apk_version;
	}

	public void setApk_version(String apk_version) {
		this.apk_version = apk_version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getFurl() {
		return furl;
	}

	public void setFurl(String furl) {
		this.furl = furl;
	}

	public String getPackage() {
		return packageName;
	}

	public void setPackage(String packageName) {
		this.packageName = packageName;
	}

	public List<String> getTag() {
		return tag;
	}

	public void setTag(List<String> tag) {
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
		return "GameDetailModel [id=" + id + ", name=" + name + ", cover="
				+ cover + ", score=" + score + ", apk_version=" + apk_version
				+ ", size=" + size + ", utime=" + utime + ", is_need_vpn="
				+ is_need_vpn + ", is_need_google_play=" + is_need_google_play
				+ ", extraDataUrl=" + extraDataUrl + ", area=" + area
				+ ", content=" + content + ", video=" + video + ", video_img="
				+ video_img + ", furl=" + furl + ", package=" + packageName
				+ ", tag=" + tag + ", image=" + image + "]";
	}
}
