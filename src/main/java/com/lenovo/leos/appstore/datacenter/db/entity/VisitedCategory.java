/*
 * Extends an inherited category record with visit tracking: a type level, a parent link, a url id,
 * a visit count, a last visit time and a list of child records, so records can form a tree. Two
 * static helpers work without an instance: one builds a client code string from type, id, code and
 * level, the other returns a cutoff time fourteen days before today's local midnight. The instance
 * client code is built from the inherited fields on first request and then kept.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VisitedCategory extends Category5 {

    public static final String TABLE_VISITED_CATEGORY_TYPE = "VisitedCategoryType";
    public static final String TABLE_VISITED_APP_TYPE = "VisitedAppType";
    public static final String TABLE_ORDERED_VISITED_TYPE = "OrderedVisitedType";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "category_type";
    public static final String COLUMN_SERVER_CODE = "server_code";
    public static final String COLUMN_SERVER_ID = "server_id";
    public static final String COLUMN_CLIENT_CODE = "client_code";
    public static final String COLUMN_TYPE_LEVEL = "type_level";
    public static final String COLUMN_URL_ID = "url_id";
    public static final String COLUMN_VISITS = "visits";
    public static final String COLUMN_VISIT_TIME = "visit_time";
    public static final String COLUMN_ORDERED_TIME = "order_time";
    public static final String COLUMN_PARENT_ID = "parent_id";

    public static final int TYPE_LEVEL_FIRST = 1;
    public static final int TYPE_LEVEL_SECOND = 2;
    public static final int TYPE_LEVEL_THIRD = 3;

    /**
     * Negative sentinel parent ids, distinct from each other.
     */
    public static final long ROOT_PARENT_ID = -1;
    public static final long UNKNOWN_PARENT_ID = -2;

    public static final int ORDER_BASE_THIRD_MORE = 0;
    public static final int ORDER_BASE_SECOND_MORE = 1;
    public static final int ORDER_BASE_FIRST_MORE = 2;

    private static final long serialVersionUID = 1L;
    /**
     * Null until getClientCode builds it or setClientCode stores a value.
     */
    private String clientCode = null;
    private int typeLevel;
    private VisitedCategory parent = null;
    private long urlId = 0;
    private int visits = 0;
    private long visitTime = 0;
    /**
     * The getter returns this live list, and setAllSubVisitedCategories swaps the reference rather
     * than copying, so changes made through either are seen by this object.
     */
    private List<VisitedCategory> mSubCategories = new ArrayList<>();
    
    /**
     * Fourteen days in milliseconds: 14 * 24 * 60 * 60 * 1000 = 1,209,600,000.
     */
    private static final long BEFORE = 14 * 24 * 60 * 60 * 1000L;
    
    public VisitedCategory() {
		super();
	}

    /**
     * Clears the hour, minute, second and millisecond of the current local time to get today's
     * midnight, then subtracts BEFORE; on a day whose midnight is T ms, it returns T -
     * 1,209,600,000, the midnight fourteen days earlier.
     */
    public static long getExpireTime() {
	Calendar currenCalendar = Calendar.getInstance();
	currenCalendar.set(Calendar.HOUR_OF_DAY, 0);
	currenCalendar.set(Calendar.MINUTE, 0);
	currenCalendar.set(Calendar.SECOND, 0);
	currenCalendar.set(Calendar.MILLISECOND, 0);
	return currenCalendar.getTimeInMillis() - BEFORE;
    }

    /**
     * Joins the parts as a query-style string and appends the level only for TYPE_LEVEL_THIRD;
     * type "1", id "7", code "x" and level 3 give "type=1&id=7&code=x&level=3", while level 2
     * gives "type=1&id=7&code=x". A null part appears as the text "null".
     */
    public static String getClientCode(String type, String id, String code,
	    int level) {
	String clientCode = "type=" + type + "&id=" + id + "&code=" + code;
	if (TYPE_LEVEL_THIRD == level) {
	    clientCode += "&level=" + level;
	}
	return clientCode;
    }

	public List<VisitedCategory> getAllSubVisitedCategories() {
		return mSubCategories;
	}

	public void setAllSubVisitedCategories(List<VisitedCategory> list) {
		this.mSubCategories = list;
	}

	/**
	 * Builds the code once from the inherited type, id and code plus typeLevel, then reuses it, so
	 * a later setTypeLevel does not change the result; storing null through setClientCode makes
	 * the next call rebuild it.
	 */
	public String getClientCode() {
		if (clientCode == null) {
			clientCode = getClientCode(getCategoryType(), getId(), getCode(),
					getTypeLevel());
		}
		return clientCode;
	}

	public VisitedCategory getParent() {
		return parent;
	}

	public int getTypeLevel() {
		return typeLevel;
	}

	public long getUrlId() {
		return urlId;
	}

	public long getVisitTime() {
		return visitTime;
	}

	public int getVisits() {
		return visits;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public void setParent(VisitedCategory parent) {
		this.parent = parent;
	}

	public void setTypeLevel(int typeLevel) {
		this.typeLevel = typeLevel;
	}

	public void setUrlId(long urlId) {
		this.urlId = urlId;
	}

	public void setVisitTime(long visitTime) {
		this.visitTime = visitTime;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}
}
