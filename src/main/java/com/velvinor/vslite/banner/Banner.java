package com.velvinor.vslite.banner;

import com.velvinor.vslite.model.Action;

/**
 * A place for a companion ad; its dimensions are one of the BannerPlate.BANNER_* sizes.
 */
public interface Banner {

	int getBannerDimensions();

	void loadBannerAd(String adUrl, Action bannerAction);
}
