/*
 * Holds one goods category (id and name) and a selection flag that only a setter reaches.
 */
package com.dalranor.xunshizheshuo.data;

public class GoodKindVoModel {

	private int id;
	private String catName;
	private boolean select;

	public int getId() {
		return id;
	}

	public String getCatName() {
		return catName;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
