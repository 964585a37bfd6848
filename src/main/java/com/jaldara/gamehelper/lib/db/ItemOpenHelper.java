/*
 * Opens gamehelper.db at schema version 1 through ORMLite and creates the category and app tables
 * on the first open.
 */
package com.jaldara.gamehelper.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jaldara.gamehelper.classify.domain.AppItem;
import com.jaldara.gamehelper.classify.domain.Category;

import java.sql.SQLException;

/**
 * The app's database: the scanned categories and apps.
 */
public class ItemOpenHelper extends OrmLiteSqliteOpenHelper {

	public ItemOpenHelper(Context context) {
		super(context, "gamehelper.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, AppItem.class);
		} catch (SQLException e) {
			// createTable's checked SQLException cannot leave onCreate, so it is wrapped, and a
			// failure fails the database open.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empty; with the version fixed at 1, SQLite has no older version to upgrade from.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
	}
}
