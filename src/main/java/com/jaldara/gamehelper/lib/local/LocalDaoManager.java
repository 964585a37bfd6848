/*
 * A process-wide singleton gives one CategoryLocalDao per table file. A raw resource maps to a
 * file named after its entry name in the files directory, is copied there only when that file is
 * absent, and its dao is cached by the file's path. Both methods are synchronized, so concurrent
 * callers share one dao and never copy at once.
 */
package com.jaldara.gamehelper.lib.local;

import android.content.Context;

import com.jaldara.gamehelper.classify.dao.CategoryLocalDao;
import com.jaldara.gamehelper.classify.domain.Category;
import com.jaldara.gamehelper.lib.GlobalApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the dao of a bundled raw table, copied once to the app's storage so SQLite can open
 * it.
 */
public class LocalDaoManager {
	private static LocalDaoManager instance;

	/**
	 * One dao for each copied table file.
	 */
	private final Map<String, LocalDao<Category>> daos = new HashMap<String, LocalDao<Category>>();

	public static synchronized LocalDaoManager getInstance() {
		if (instance == null) {
			instance = new LocalDaoManager();
		}
		return instance;
	}

	public synchronized LocalDao<Category> getLocalDao(int rawId) throws IOException {
		Context context = GlobalApplication.getContext();
		// A raw resource named categories, for example, becomes files/categories.db.
		File file = new File(context.getFilesDir(), context.getResources().getResourceEntryName(rawId) + ".db");
		LocalDao<Category> dao = daos.get(file.getPath());
		if (dao == null) {
			// Only the file's existence is checked, not its content.
			if (!file.exists()) {
				copy(context.getResources().openRawResource(rawId), file);
			}
			dao = new CategoryLocalDao();
			dao.setDBPath(file.getPath());
			daos.put(file.getPath(), dao);
		}
		return dao;
	}

	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			// Stops when read returns -1 at the end; the finally closes both streams even when
			// copying throws.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
