/*
 * The request body for the paged list query: announcement types, a time scope, province and city
 * code filters, paging values and a sort key. It is serialized as JSON, so each null field is left
 * out or sent as null, depending on the serializer.
 */
package com.gardevik.appproduct.model.bean;

import java.util.List;

/**
 * The body of the tender and award list queries.
 */
public class MvpNetBodyBean {
    /**
     * A list, so several announcement types can be requested at once.
     */
    private List<String> announcementType;
    private String timeScope;
    /**
     * Provinces and cities are separate lists, and each can hold several codes.
     */
    private List<String> provinceCode;
    private List<String> cityCode;
    /**
     * Both paging values are primitive ints and default to 0 unless a setter is called.
     */
    private int pageNum;
    /**
     * The page size, sent together with pageNum on each request.
     */
    private int pageSize;
    private String sortBy;

    public List<String> getAnnouncementType() {
        return announcementType;
    }

    public void setAnnouncementType(List<String> announcementType) {
        this.announcementType = announcementType;
    }

    public String getTimeScope() {
        return timeScope;
    }

    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }

    public List<String> getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(List<String> provinceCode) {
        this.provinceCode = provinceCode;
    }

    public List<String> getCityCode() {
        return cityCode;
    }

    public void setCityCode(List<String> cityCode) {
        this.cityCode = cityCode;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }
}
