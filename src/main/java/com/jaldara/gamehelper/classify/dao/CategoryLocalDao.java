/*
 * Reads categories from a read-only SQLite file set through setDBPath, opening it lazily and
 * keeping it open until close. query finds a game's category by package name and list returns all
 * categories, both decoding stored text columns with LocalUtils. Failures are printed and become a
 * null result.
 */
package com.jaldara.gamehelper.classify.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldara.gamehelper.classify.domain.Category;
import com.jaldara.gamehelper.lib.local.LocalDao;
import com.jaldara.gamehelper.lib.local.LocalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类local dao
 */
public class CategoryLocalDao implements LocalDao<Category> {

	/**
	 * Shared by both reads and reopened whenever it is null or closed, so the DAO still works
	 * after close.
	 */
	private SQLiteDatabase db;
	private String dbpath;
	
	@Override
	public Category query(Object key) {
		Category category = null;
		Cursor cursor = null;
		try {
			// Without a prior setDBPath the open fails, the catch prints it and null is returned.
			if(null == db || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);
			}
			
			String sql = "select * from categories where cateid=(select cateid from games where packagename=?)";
			// The package name is encoded before binding because the games table stores it
			// encoded; the subquery then picks that game's cateid.
			cursor = db.rawQuery(sql, new String[]{LocalUtils.encode(String.valueOf(key))});
			int count = cursor.getCount();
			if(count > 0) {
				cursor.moveToFirst();
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String cateidStr = cursor.getString(cursor.getColumnIndex("cateid"));
				// A cateid that does not decode to a number throws here, and the outer catch
				// returns null.
				int cateid = Integer.valueOf(LocalUtils.decode(cateidStr));
				String icon = cursor.getString(cursor.getColumnIndex("icon"));
				category = new Category();
				category.setCateId(cateid);
				category.setTitle(LocalUtils.decode(title));
				category.setIcon(LocalUtils.decode(icon));
				// type is read raw, without decoding; if that read fails the category keeps its
				// default type instead of the whole lookup failing.
				try {
					category.setType(cursor.getInt(cursor.getColumnIndex("type")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if(null != cursor) {
				try {
					cursor.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		return category;
	}
	
	@Override
	public List<Category> list() {
		List<Category> categories = null;
		Cursor cursor = null;
		try {
			if(null == db || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);
			}
			
			String sql = "select * from categories";
			cursor = db.rawQuery(sql, null);
			int count = cursor.getCount();
			// An empty table gives null, not an empty list.
			if(count > 0) {
				categories = new ArrayList<Category>(count);
				while(cursor.moveToNext()) {
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String cateidStr = cursor.getString(cursor.getColumnIndex("cateid"));
					int cateid = Integer.valueOf(LocalUtils.decode(cateidStr));
					String icon = cursor.getString(cursor.getColumnIndex("icon"));
					Category category = new Category();
					category.setCateId(cateid);
					category.setTitle(LocalUtils.decode(title));
					category.setIcon(LocalUtils.decode(icon));
					try {
						category.setType(cursor.getInt(cursor.getColumnIndex("type")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					categories.add(category);
				}
			}
		} catch (Throwable e) {
			// One malformed row discards every row read so far, since the result becomes null.
			e.printStackTrace();
			return null;
		} finally {
			if(null != cursor) {
				try {
					cursor.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		return categories;
	}

	@Override
	public void setDBPath(String path) {
		dbpath = path;
	}

	@Override
	public void close() {
		try {
			if(null != db) {
				db.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
