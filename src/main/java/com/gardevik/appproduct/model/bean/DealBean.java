/*
 * Maps a deal list response nested two levels deep, matching JSON shaped as data, then data again,
 * then a list of items. Each item carries titles, codes, company, publish time, type fields and
 * identifiers, all as strings. Readers walk getData().getData() and must check both levels for
 * null, because either wrapper can be absent.
 */
package com.gardevik.appproduct.model.bean;

import java.util.List;

public class DealBean {
    /**
     * The outer wrapper. It is null when the response has no data object.
     */
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * The inner wrapper that holds the actual item list.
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
         * One deal item. Every field is a String, so numeric codes or times are never converted
         * here, and a field missing from the JSON reads as null.
         */
        public static class DataBean {
            private String dataTitle;
            private String projectCode;
            private String companyName;
            private String publishTime;
            /**
             * Appears beside tenderTypeName, which holds a separate value. Nothing here links the
             * two fields, so each is set independently.
             */
            private String tenderType;
            private String noticeType;
            private String dataItemType;
            private String tenderTypeName;
            /**
             * Separate from projectId. The two identifiers are stored independently, and either
             * one can be null.
             */
            private String dataId;
            private String dataType;
            private String projectId;

            public String getDataTitle() {
                return dataTitle;
            }

            public void setDataTitle(String dataTitle) {
                this.dataTitle = dataTitle;
            }

            public String getProjectCode() {
                return projectCode;
            }

            public void setProjectCode(String projectCode) {
                this.projectCode = projectCode;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            /**
             * Kept as text exactly as received, so sorting or display formatting happens
             * elsewhere.
             */
            public String getPublishTime() {
                return publishTime;
            }

            public void setPublishTime(String publishTime) {
                this.publishTime = publishTime;
            }

            public String getTenderType() {
                return tenderType;
            }

            public void setTenderType(String tenderType) {
                this.tenderType = tenderType;
            }

            public String getNoticeType() {
                return noticeType;
            }

            public void setNoticeType(String noticeType) {
                this.noticeType = noticeType;
            }

            public String getDataItemType() {
                return dataItemType;
            }

            public void setDataItemType(String dataItemType) {
                this.dataItemType = dataItemType;
            }

            public String getTenderTypeName() {
                return tenderTypeName;
            }

            public void setTenderTypeName(String tenderTypeName) {
                this.tenderTypeName = tenderTypeName;
            }

            public String getDataId() {
                return dataId;
            }

            public void setDataId(String dataId) {
                this.dataId = dataId;
            }

            public String getDataType() {
                return dataType;
            }

            public void setDataType(String dataType) {
                this.dataType = dataType;
            }

            public String getProjectId() {
                return projectId;
            }

            public void setProjectId(String projectId) {
                this.projectId = projectId;
            }
        }
    }
}
