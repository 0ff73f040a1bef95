/*
 * Plain data holder with getters and setters, filled from server JSON and shared by book lists,
 * book details, series grids and knowledge articles. Most values, counts and price included, are
 * kept as strings exactly as received; only bookid and kucun are ints. Some fields have only a
 * setter, so their values can be stored here but not read back through this class.
 */
package com.dorralin.bean;

/**
 * 图书信息(列表、详情、丛书、知识文章共用)
 */
public class BookInfoBean {

	private int bookid;
	/**
	 * An int, unlike most fields here, so callers can compare it as a number without parsing.
	 */
	private int kucun;
	private String clickCount;
	private String title;
	private String theme;
	private String age;
	private String zhucong;
	private String tprice;
	private String author;
	private String press;
	/**
	 * KnowledgeAdapter shows this field as the article body, so it can hold more than a short
	 * summary.
	 */
	private String summary;
	private String dangdang_url;
	private String comment_url;
	private String favorite;
	private String packet;
	private String takeFavorite;
	private String takePacket;
	private String packaging;
	/**
	 * The single address the adapters load as the cover; imgs holds a separate array of addresses.
	 */
	private String img;
	private String[] imgs;
	private String url;

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public int getKucun() {
		return kucun;
	}

	public void setKucun(int kucun) {
		this.kucun = kucun;
	}

	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getZhucong() {
		return zhucong;
	}

	public void setZhucong(String zhucong) {
		this.zhucong = zhucong;
	}

	public String getTprice() {
		return tprice;
	}

	public void setTprice(String tprice) {
		this.tprice = tprice;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setDangdang_url(String dangdang_url) {
		this.dangdang_url = dangdang_url;
	}

	public String getComment_url() {
		return comment_url;
	}

	public void setComment_url(String comment_url) {
		this.comment_url = comment_url;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getPacket() {
		return packet;
	}

	public void setPacket(String packet) {
		this.packet = packet;
	}

	public String getTakeFavorite() {
		return takeFavorite;
	}

	public void setTakeFavorite(String takeFavorite) {
		this.takeFavorite = takeFavorite;
	}

	public String getTakePacket() {
		return takePacket;
	}

	public void setTakePacket(String takePacket) {
		this.takePacket = takePacket;
	}

	public String getPackaging() {
		return packaging;
	}

	public void setPackaging(String packaging) {
		this.packaging = packaging;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String[] getImgs() {
		return imgs;
	}

	public void setImgs(String[] imgs) {
		this.imgs = imgs;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
