package com.gardevik.appproduct.model.bean;

/**
 * A feedback type and whether it is the chosen one.
 */
public class TypeBean {
    private String name;
    private boolean is_check;

    public TypeBean(String name, boolean is_check) {
        this.name = name;
        this.is_check = is_check;
    }

    public String getName() {
        return name;
    }

    public boolean isIs_check() {
        return is_check;
    }

    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }
}
