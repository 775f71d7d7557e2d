/*
 * Maps bid openings nested as data, then groups, then list entries. Each entry has a time, a
 * state, a room and a bid section name and code, all as strings. Readers iterate the groups first,
 * then each group's list, checking each level for null.
 */
package com.gardevik.appproduct.model.bean;

import java.util.List;

/**
 * Today's bid openings, grouped.
 */
public class OpenBidBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One group. It holds only its entry list and has no title.
     */
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One bid opening entry.
         */
        public static class ListBean {
            private String openbidTime;
            /**
             * The state is kept as the raw string, so any mapping to display text happens in the
             * caller.
             */
            private String openbidState;
            private String openbidRoom;
            private String bidSectionName;
            /**
             * The section code sits beside the section name; both are stored as received.
             */
            private String bidSectionCode;

            public String getOpenbidTime() {
                return openbidTime;
            }

            public void setOpenbidTime(String openbidTime) {
                this.openbidTime = openbidTime;
            }

            public String getOpenbidState() {
                return openbidState;
            }

            public void setOpenbidState(String openbidState) {
                this.openbidState = openbidState;
            }

            public String getOpenbidRoom() {
                return openbidRoom;
            }

            public void setOpenbidRoom(String openbidRoom) {
                this.openbidRoom = openbidRoom;
            }

            public String getBidSectionName() {
                return bidSectionName;
            }

            public void setBidSectionName(String bidSectionName) {
                this.bidSectionName = bidSectionName;
            }

            public String getBidSectionCode() {
                return bidSectionCode;
            }

            public void setBidSectionCode(String bidSectionCode) {
                this.bidSectionCode = bidSectionCode;
            }
        }
    }
}
