/*
 * Holds one goods item in a list of groups that can be opened: id, image, title, group price,
 * success count and status. It is Serializable, and only id and imgUrl have setters.
 */
package com.dalranor.xunshizheshuo.data;

import java.io.Serializable;

public class GroupOpenList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String imgUrl;
	private String title;
	private double groupPrice;
	private int groupSuccess;
	private String status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public double getGroupPrice() {
		return groupPrice;
	}

	public int getGroupSuccess() {
		return groupSuccess;
	}

	public String getStatus() {
		return status;
	}
}
