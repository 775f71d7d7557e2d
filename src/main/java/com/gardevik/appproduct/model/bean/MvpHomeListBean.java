/*
 * Maps a paged list response: a success flag plus a data wrapper holding the item list, so readers
 * walk getData().getData(). Each item has an id, title, release time, business name, announcement
 * type name and city name, all as strings.
 */
package com.gardevik.appproduct.model.bean;

import java.util.List;

/**
 * A page of tenders or awards.
 */
public class MvpHomeListBean {
    /**
     * A primitive boolean that reads false when the server omits it, so a response without the
     * flag looks like a failure.
     */
    private boolean success;
    /**
     * Null when the response has no data object, so guard it before calling getData() on it.
     */
    private DataBeanX data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * The inner wrapper holding this page's items. Its list may be null or empty at the end of
     * paging.
     */
    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One list row. Every field is a string copied from the JSON, and any absent field reads
         * as null.
         */
        public static class DataBean {
            private String id;
            private String title;
            /**
             * Stored as text exactly as received; display code formats it if needed.
             */
            private String releaseTime;
            private String businessName;
            private String announcementTypeName;
            /**
             * The item's own city, separate from the city filters in the request body.
             */
            private String cityName;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getReleaseTime() {
                return releaseTime;
            }

            public void setReleaseTime(String releaseTime) {
                this.releaseTime = releaseTime;
            }

            public String getBusinessName() {
                return businessName;
            }

            public void setBusinessName(String businessName) {
                this.businessName = businessName;
            }

            public String getAnnouncementTypeName() {
                return announcementTypeName;
            }

            public void setAnnouncementTypeName(String announcementTypeName) {
                this.announcementTypeName = announcementTypeName;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }
        }
    }
}
