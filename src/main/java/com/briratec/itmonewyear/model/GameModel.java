/*
 * One game entry in a list, and the base of the detail model. Identity rests on id alone: equals
 * and hashCode use only that field, so entries can be found or deduplicated in hash-based
 * collections by id whatever their other fields hold.
 */
package com.briratec.itmonewyear.model;

/**
 * 游戏列表项
 */
public class GameModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String cover;
	private String size;
	private String content;
	/** JSON字段 "package" */
	private String packageName;
	private String furl;
	private String apk_version;
	private int downloadRoute;

	public GameModel() {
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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The field cannot be named package, a Java keyword, so these accessors carry the property
	 * name package instead of packageName.
	 */
	public String getPackage() {
		return packageName;
	}

	public void setPackage(String packageName) {
		this.packageName = packageName;
	}

	public String getFurl() {
		return furl;
	}

	public void setFurl(String furl) {
		this.furl = furl;
	}

	public String getApk_version() {
		return apk_version;
	}

	public void setApk_version(String apk_version) {
		this.apk_version = apk_version;
	}

	public int getDownloadRoute() {
		return downloadRoute;
	}

	public void setDownloadRoute(int downloadRoute) {
		this.downloadRoute = downloadRoute;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GameModel)) {
			return false;
		}
		GameModel other = (GameModel) o;
		// Two null ids count as equal; entries with ids "7" and "7" are equal even if their names
		// differ.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
