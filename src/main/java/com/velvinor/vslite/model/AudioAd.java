/*
 * Audio part of an ad; only its URL has a getter.
 */
package com.velvinor.vslite.model;

public class AudioAd {

	private long id;
	private String url;

	public AudioAd(long id, String url) {
		this.id = id;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
