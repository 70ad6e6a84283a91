/*
 * Holds the column name constant for the application description.
 */
package com.lenovo.leos.appstore.datacenter.db.dao.impl;

public interface ApplicationColums {

    // 应用简介
    public static final String DESCRIPTION = "description";
}
