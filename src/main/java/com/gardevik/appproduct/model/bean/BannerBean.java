/*
 * Maps a banner response: a data list of items, each with an image link, a title and an
 * identifier.
 */
package com.gardevik.appproduct.model.bean;

import java.util.List;

public class BannerBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One banner item. All three values stay strings exactly as received, and no field is checked
     * for presence.
     */
    public static class DataBean {
        private String imageLink;
        private String dataTitle;
        private String dataId;

        public String getImageLink() {
            return imageLink;
        }

        public void setImageLink(String imageLink) {
            this.imageLink = imageLink;
        }

        public String getDataTitle() {
            return dataTitle;
        }

        public void setDataTitle(String dataTitle) {
            this.dataTitle = dataTitle;
        }

        public String getDataId() {
            return dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }
    }
}
