/*
 * Told by a banner plate once it has loaded a banner ad.
 */
package com.velvinor.vslite.banner;

public interface BannerListener {

	void onBannerLoad();
}
