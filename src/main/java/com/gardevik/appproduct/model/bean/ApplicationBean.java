/*
 * Wraps the server's grouped app list: a list of titled groups, each holding its AppDataBean
 * entries.
 */
package com.gardevik.appproduct.model.bean;

import java.util.List;

/**
 * The app manager's "more apps", grouped by title.
 */
public class ApplicationBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One group: a title and the apps under it. A null list means the server sent no entries for
     * that group.
     */
    public static class DataBean {
        private String title;
        private List<AppDataBean> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<AppDataBean> getList() {
            return list;
        }

        public void setList(List<AppDataBean> list) {
            this.list = list;
        }
    }
}
