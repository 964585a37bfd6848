/*
 * A category row keyed by cateId, carrying the title that is shown and reported, an icon name and
 * its type.
 */
package com.jaldara.gamehelper.classify.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A category of apps: a row of gamehelper_category. Type 0 is a game category, type 1 an app
 * category. Two categories are equal when their cateId is equal.
 */
@DatabaseTable(tableName = "gamehelper_category")
public class Category {
	/**
	 * The key is also the whole identity: two objects with one cateId but different titles are
	 * equal.
	 */
	@DatabaseField(id = true)
	private int cateId;
	@DatabaseField
	private String title;
	@DatabaseField
	private String icon;
	@DatabaseField
	private int type;

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The name reported to analytics is the title.
	 */
	public String getName() {
		// Same value as getTitle; both read the one title field.
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Category && ((Category) o).cateId == cateId;
	}

	@Override
	public int hashCode() {
		// Matches equals, since equal ids give equal hashes: cateId 101 hashes to 101. This lets
		// categories serve as HashMap keys and inside CateAppItem.
		return cateId;
	}
}
