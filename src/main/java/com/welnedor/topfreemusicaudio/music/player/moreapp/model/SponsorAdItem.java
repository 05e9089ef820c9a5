package com.welnedor.topfreemusicaudio.music.player.moreapp.model;

/**
 * One sponsor app of the "More apps" screen, as the ad server lists it.
 */
public class SponsorAdItem {

	private String title;
	private String category;
	private String iconurl;
	private String redirectLink;

	public SponsorAdItem(String title, String category, String iconurl, String redirectLink) {
		this.title = title;
		this.category = category;
		this.iconurl = iconurl;
		this.redirectLink = redirectLink;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory() {
		return category;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getRedirectLink() {
		return redirectLink;
	}
}
