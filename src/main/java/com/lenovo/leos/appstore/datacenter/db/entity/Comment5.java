/*
 * Comment record holding an id, grade, text, author nickname, app version, device model, date as a
 * long, parent id and an official flag, with a getter and setter for each and no other behaviour.
 */
package com.lenovo.leos.appstore.datacenter.db.entity;

public class Comment5 extends BaseEntity {

    private static final long serialVersionUID = -5552685751823522956L;

    /**
     * 评论id
     */
    private String commentId;
    /**
     * 评论等级
     */
    private String commentGrade;
    /**
     * 评论内容
     */

    private String content;

    /**
     * None of these fields has a default, so string getters return null, commentDate returns 0 and
     * isOfficial returns false until the matching setter runs.
     */
    private String userNick;
    private String appVersion;
    private String model;
    private long commentDate;
    private String parentId;
    private boolean isOfficial;

    /**
     * The grade is kept as a string, unlike Comment's float rate, so any numeric use needs the
     * caller to parse it.
     */
    public String getCommentGrade() {
        return commentGrade;
    }

    public void setCommentGrade(String commentGrade) {
        this.commentGrade = commentGrade;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    /**
     * The field is named isOfficial, so its accessors follow the boolean bean form isOfficial and
     * setOfficial rather than isIsOfficial.
     */
    public void setOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public long getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(long commentDate) {
        this.commentDate = commentDate;
    }

}
