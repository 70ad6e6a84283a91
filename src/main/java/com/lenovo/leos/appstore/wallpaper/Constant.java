/*
 * Holds shared constants for the wallpaper screens: a save folder, a minimum storage size, intent
 * extra keys, a request code, and codes with order numbers for the category, ranking and local
 * boards.
 */
package com.lenovo.leos.appstore.wallpaper;

/**
 * Constant
 *
 */
public interface Constant {

	String WALLPAPER_DB_TAG = "wallPaper";
	
	//Wallpaper save dir
	final static String WALLPAPER_SAVE_FOLDER = ".MagicplusStore/WallPaper/";
	/**
	 * Evaluates to 1048576, and the name ties it to external storage for wallpaper downloads.
	 */
	final static int DOWNLOAD_WALLPAPER_REQUEST_EXT_STORGAGE_MIN = 1024*1024;
	
	public final static int FLAG = 1;
	public static final String SEPARATOR = "_";
	
	public static final int FLAG_LAZY_LOAD_IMAGE = 1;

	boolean SCALE_IMAGE_IN_BOARD = false;

	String KEY_WALLPAPER = "wallPaper";
	String KEY_WALLPAPER_TYPE = "wallPaperType";
	
	String WALLPAPER_INTENT_DETAIL_URI = "wallpaper_detail_uri";
	String BROWSE_POSITION = "browse_position";
	String WALLPAPER_INTENT_BROWSE_FLAG = "wallpaper_browse";
	String BROWSE_URI_LIST_FLAG = "browse_uri_list";
	int REQUEST_WALLPAPER_DETAIL_CODE = 1;
	
	String CATEGORY_ROOT_CODE = "root";
	
	int CATEGORY_MENU_BOARD_ORDER_NUM = 0;
	String CATEGORY_MENU_BOARD_CODE = "category";
	
	/**
	 * Each order number here is 0, so this value alone puts none of these boards ahead of another.
	 */
	int RANKING_BOARD_NEW_ORDER_NUM = 0;
	String RANKING_BOARD_NEW_CODE = "new";
	
	int RANKING_BOARD_HOT_ORDER_NUM = 0;
	String RANKING_BOARD_HOT_CODE = "hot";
	
	int LOCAL_MENU_ITEM5_ORDER_NUM = 0;
	String LOCAL_MENU_ITEM5_CODE = "local";
	
	
}
