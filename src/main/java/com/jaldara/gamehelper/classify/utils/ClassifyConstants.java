/*
 * Shared constants for classifying apps: a scan-done marker, a no-category sentinel,
 * search-location codes, dialog IDs and an add-app broadcast action.
 */
package com.jaldara.gamehelper.classify.utils;

public interface ClassifyConstants {

	/**
	 * 扫描完成的标记
	 */
	public static final String PREFERENCE_SCANED = "classify_scaned";
	
	/**
	 * 标识找不到所在分类
	 */
	public static final int CATEGORY_NONE = -1001 ;
	
	
	/*查找位置*/
	public static final int LOCATION_IN = 0 ;
	/**
	 * The two location codes are 0 and 1.
	 */
	public static final int LOCATION_EX = 1 ;
	
	
	/*对话框标识*/
	public static final int DIALOG_CLASSIFY = 1001 ;
	/**
	 * The two dialog IDs are distinct values, 1001 and 1002.
	 */
	public static final int DIALOG_WAIT = 1002 ;
	
	
	/**
	 * 添加应用时的广播
	 */
	public static final String ACTION_ADD = "com.jaldara.gh.classify.add" ;
	
	public static final String PRE_UPDATE_TIME = "update_time" ;
}
