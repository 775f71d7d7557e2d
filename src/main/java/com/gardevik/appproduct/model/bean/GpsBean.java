/*
 * Holds a city name and a list of selected cities, each with a code and a name. It is filled by
 * JSON binding and has no logic of its own.
 */
package com.gardevik.appproduct.model.bean;

import java.util.List;

/**
 * The cities the page selected (pref cityJson); posted on EventBus when they change.
 */
public class GpsBean {
    /**
     * A single city name, stored apart from the selectCity list.
     */
    private String cityName;
    /**
     * Null when the JSON has no selectCity array; an empty array gives an empty list instead.
     */
    private List<SelectCityBean> selectCity;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<SelectCityBean> getSelectCity() {
        return selectCity;
    }

    public void setSelectCity(List<SelectCityBean> selectCity) {
        this.selectCity = selectCity;
    }

    /**
     * One selected city, given as a code and its name.
     */
    public static class SelectCityBean {
        private String cityCode;
        private String cityName;

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }
    }
}
