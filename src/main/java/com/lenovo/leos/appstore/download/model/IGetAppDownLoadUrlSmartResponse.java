/*
 * Extends the download-URL response contract with one extra int-valued query, isSmart.
 */
package com.lenovo.leos.appstore.download.model;

public interface IGetAppDownLoadUrlSmartResponse extends IGetAppDownLoadUrlResponse{
    int isSmart();
}
