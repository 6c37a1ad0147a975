/*
 * Holds one news item: its title, summary, publish time, page address and image address, with a
 * getter and a setter for each field.
 */
package com.ixrerix.familydoctor.doc.bean;

/**
 * 一条资讯
 */
public class News {

    /**
     * Each field starts as null until its setter is called or a parser fills it, so views that
     * show it must allow for null.
     */
    private String title;
    private String description;
    private String publishTime;
    private String messageUrl;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
