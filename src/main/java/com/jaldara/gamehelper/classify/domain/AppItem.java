/*
 * One installed app as a row keyed by its package name, holding its label, version, size, location
 * and the id of its category. Only categoryId reaches the table, and the Category object lives in
 * memory. setCategoryId and setCategory never update each other, so a caller that moves an item
 * must set both.
 */
package com.jaldara.gamehelper.classify.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An installed app and the category it is sorted into: a row of gamehelper_appitem. The category
 * itself is kept in memory only; the row holds its id.
 */
@DatabaseTable(tableName = "gamehelper_appitem")
public class AppItem {
	/**
	 * Primary key, so the table holds at most one row per package.
	 */
	@DatabaseField(id = true)
	private String packageName;
	@DatabaseField
	private String title;
	@DatabaseField
	private int versionCode;
	@DatabaseField
	private String versionName;
	@DatabaseField
	private long size;
	@DatabaseField
	private int location;
	/**
	 * Holds the cateId of the item's group; the tests read 2 here for the Puzzle game and -1001
	 * for an app in no category.
	 */
	@DatabaseField(columnName = "categoryId")
	private int categoryId;

	/**
	 * Not a column: an item read from the table has null here until a caller sets it.
	 */
	private Category category;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
}
