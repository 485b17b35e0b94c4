/*
 * Serializable model of one family: its fid, name and category, plus the uid, name and head image
 * of its chieftain and honorary chieftain and the creator's uid. Every field has a plain getter
 * and setter, and setEmpty resets the record to a blank state.
 */
package com.torterio.android.treeknow.ui.family.model;

import java.io.Serializable;

public class Family implements Serializable {

	/**
	 * setEmpty sets this to -1, while a newly built object starts at 0.
	 */
	private int fid;
	private String name;
	private int honorary_chieftain_uid;
	private String honorary_chieftain_name;
	private String honorary_chieftain_headimg;
	private int chieftain_uid;
	private String chieftain_name;
	private String chieftain_headimg;
	private int creator_uid;
	private int category;

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHonorary_chieftain_uid() {
		return honorary_chieftain_uid;
	}

	public void setHonorary_chieftain_uid(int honorary_chieftain_uid) {
		this.honorary_chieftain_uid = honorary_chieftain_uid;
	}

	public String getHonorary_chieftain_name() {
		return honorary_chieftain_name;
	}

	public void setHonorary_chieftain_name(String honorary_chieftain_name) {
		this.honorary_chieftain_name = honorary_chieftain_name;
	}

	public String getHonorary_chieftain_headimg() {
		return honorary_chieftain_headimg;
	}

	public void setHonorary_chieftain_headimg(String honorary_chieftain_headimg) {
		this.honorary_chieftain_headimg = honorary_chieftain_headimg;
	}

	public int getChieftain_uid() {
		return chieftain_uid;
	}

	public void setChieftain_uid(int chieftain_uid) {
		this.chieftain_uid = chieftain_uid;
	}

	public String getChieftain_name() {
		return chieftain_name;
	}

	public void setChieftain_name(String chieftain_name) {
		this.chieftain_name = chieftain_name;
	}

	public String getChieftain_headimg() {
		return chieftain_headimg;
	}

	public void setChieftain_headimg(String chieftain_headimg) {
		this.chieftain_headimg = chieftain_headimg;
	}

	public int getCreator_uid() {
		return creator_uid;
	}

	public void setCreator_uid(int creator_uid) {
		this.creator_uid = creator_uid;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * Sets every id to -1 and every string to the empty string. category is not touched, so a
	 * reused object keeps its previous category, and one that was never set keeps 0.
	 */
	public void setEmpty() {
		fid = -1;
		name = "";
		honorary_chieftain_uid = -1;
		honorary_chieftain_name = "";
		honorary_chieftain_headimg = "";
		chieftain_uid = -1;
		chieftain_name = "";
		chieftain_headimg = "";
		creator_uid = -1;
	}
}
