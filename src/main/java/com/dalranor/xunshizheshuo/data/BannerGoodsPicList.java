/*
 * Holds one banner picture: its image URL and the topic type, business id and link used when the
 * banner is opened.
 */
package com.dalranor.xunshizheshuo.data;

public class BannerGoodsPicList {

	private String imgUrl;
	private int topicType;
	private int businessId;
	private String businessLink;

	public String getImgUrl() {
		return imgUrl;
	}

	public int getTopicType() {
		return topicType;
	}

	public int getBusinessId() {
		return businessId;
	}

	public String getBusinessLink() {
		return businessLink;
	}
}
