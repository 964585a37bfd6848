/*
 * setDBPath must name the table file before query or list; close releases it.
 */
package com.jaldara.gamehelper.lib.local;

import java.util.List;

/**
 * Reads a bundled, read-only table.
 */
public interface LocalDao<T> {
	public T query(Object key);

	public List<T> list();

	public void setDBPath(String path);

	public void close();
}
