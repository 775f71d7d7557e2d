/*
 * Holds six string values as a plain bean with a getter and setter for each; it does no checking
 * or conversion, so any field left unset stays null.
 */
package cn.meldario.biz.transaction.model;

/**
 * The parameters handed to the WeChat mini program that signs.
 */
public class PuhuaSignParameter {
    /**
     * Each field is read and written only through its own accessor pair; nothing here links one
     * field to another.
     */
    private String r;
    private String u;
    private String c;
    private String t;
    private String n;
    private String v;

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }
}
