package com.velvinor.vslite.model;

/**
 * A companion banner; its type is one of the BannerPlate.BANNER_* sizes.
 */
public class BannerAd {

	private long id;
	private int type;
	private String url;

	public BannerAd(long id, int type, String url) {
		this.id = id;
		this.type = type;
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
