/*
 * Contract for a Runnable that loads category groups of installed apps; after it runs, callers
 * read the groups, counts and game or app category lists, and setStop asks a running load to end
 * early.
 */
package com.jaldara.gamehelper.classify.scan;

import com.jaldara.gamehelper.classify.domain.CateAppItem;
import com.jaldara.gamehelper.classify.domain.Category;

import java.util.List;

/**
 * 加载任务异步
 */
public interface LoaderTask extends Runnable {

	public List<CateAppItem> getItems();

	public int getCount();

	public boolean isStop();

	public void setStop(boolean stop);

	public boolean containsCategory(Category category);

	public CateAppItem getCateAppItem(Category category);

	public int getAllCount();
	
	public List<Category> getGameCategories();
	
	public List<Category> getAppCategories();
}
