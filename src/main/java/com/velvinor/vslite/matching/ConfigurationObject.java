package com.velvinor.vslite.matching;

import com.velvinor.vslite.banner.Banner;

import java.util.Vector;

/**
 * What an ad request asks for. The defaults ask for an audio ad ("A") of any length, mood and
 * genre; "B" and "AB" ask for companion banners too, one for each Banner in the plate.
 */
public class ConfigurationObject {

	private String adType = "A";
	private Vector<Banner> bannerPlate = new Vector<Banner>();
	private int adLength;
	private int mood;
	private int genre;

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public Vector<Banner> getBannerPlate() {
		return bannerPlate;
	}

	public int getAdLength() {
		return adLength;
	}

	public void setAdLength(int adLength) {
		this.adLength = adLength;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public int getGenre() {
		return genre;
	}

	public void setGenre(int genre) {
		this.genre = genre;
	}

	/**
	 * A known ad type, with at least one banner when banners are asked for.
	 */
	public boolean isValid() {
		if ("A".equals(adType))
			return true;
		return ("B".equals(adType) || "AB".equals(adType)) && !bannerPlate.isEmpty();
	}
}
