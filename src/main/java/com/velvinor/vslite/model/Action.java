package com.velvinor.vslite.model;

/**
 * What a touch on a banner does: type 1 or 4 opens the feedback URL, 2 calls and 3 texts the
 * content after a click track on the feedback URL.
 */
public class Action {

	private long id;
	private int type;
	private String feedBackUrl;
	private String content;

	public Action(long id, int type, String feedBackUrl, String content) {
		this.id = id;
		this.type = type;
		this.feedBackUrl = feedBackUrl;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getFeedBackUrl() {
		return feedBackUrl;
	}

	public String getContent() {
		return content;
	}
}
