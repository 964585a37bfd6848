/*
 * A category with the list of apps shown under it. The list is kept by reference, so addAppItem
 * and removeAppItem change the caller's list. Equality and hash go by the category alone.
 */
package com.jaldara.gamehelper.classify.domain;

import java.util.List;

/**
 * One category with its apps: a group of the list. Two groups are equal when their categories are.
 */
public class CateAppItem {
	private Category category;
	private List<AppItem> items;

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public List<AppItem> getItems() {
		return items;
	}

	public void setItems(List<AppItem> items) {
		this.items = items;
	}

	/**
	 * setItems must have been called first, or items is null and this throws.
	 */
	public void addAppItem(AppItem item) {
		items.add(item);
	}

	public void removeAppItem(AppItem item) {
		items.remove(item);
	}

	@Override
	public boolean equals(Object o) {
		// category must be set before equals or hashCode is used.
		return o instanceof CateAppItem && category.equals(((CateAppItem) o).category);
	}

	@Override
	public int hashCode() {
		return category.hashCode();
	}
}
