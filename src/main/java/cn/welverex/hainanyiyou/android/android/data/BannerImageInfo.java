package cn.welverex.hainanyiyou.android.android.data;

/**
 * 首页Banner: the image URL and the page a tap opens.
 */
public class BannerImageInfo {

	private String img;
	private String link;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
