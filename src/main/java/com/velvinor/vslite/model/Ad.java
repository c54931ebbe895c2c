/*
 * Holds one matched ad's parts, all fixed by the constructor: the audio to stream, the companion
 * banners, the action a banner touch runs and the verification image. The id is stored but has no
 * getter, and the banner Vector is kept as passed, not copied.
 */
package com.velvinor.vslite.model;

import java.util.Vector;

/**
 * An ad as the matching server answered it.
 */
public class Ad {

	private long adId;
	private AudioAd audioAd;
	private Vector<BannerAd> bannerAd;
	private Action action;
	private Verification verification;

	public Ad(long adId, AudioAd audioAd, Vector<BannerAd> bannerAd, Action action,
			Verification verification) {
		this.adId = adId;
		this.audioAd = audioAd;
		this.bannerAd = bannerAd;
		this.action = action;
		this.verification = verification;
	}

	public AudioAd getAudioAd() {
		return audioAd;
	}

	public Vector<BannerAd> getBannerAd() {
		return bannerAd;
	}

	public Action getAction() {
		return action;
	}

	public Verification getVerification() {
		return verification;
	}
}
