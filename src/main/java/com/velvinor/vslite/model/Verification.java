package com.velvinor.vslite.model;

/**
 * The verification image's URL, without a scheme.
 */
public class Verification {

	private String url;

	public Verification(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
