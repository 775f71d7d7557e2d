/*
 * Maps a bid list response: a data list of items, each with a project name, an opening address and
 * an opening time.
 */
package com.gardevik.appproduct.model.bean;

import java.util.List;

public class BidBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One bid row. A missing field leaves its getter returning null, so readers must handle that
     * case.
     */
    public static class DataBean {
        private String projectName;
        private String bidOpeningAddress;
        /**
         * Kept as the server's text; nothing here parses or formats it.
         */
        private String bidOpeningTime;

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public String getBidOpeningAddress() {
            return bidOpeningAddress;
        }

        public void setBidOpeningAddress(String bidOpeningAddress) {
            this.bidOpeningAddress = bidOpeningAddress;
        }

        public String getBidOpeningTime() {
            return bidOpeningTime;
        }

        public void setBidOpeningTime(String bidOpeningTime) {
            this.bidOpeningTime = bidOpeningTime;
        }
    }
}
