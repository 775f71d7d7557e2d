/*
 * Holds the hash and pin sent from a page, with one check that both are present.
 */
package cn.meldario.biz.transaction.model;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * The page's parameters of queryProjectByHash(json).
 */
public class QueryProjectWithHashJSParameter {
    private String hash;
    private String pin;

    /**
     * Requires both fields non-empty per StringUtils.isEmpty; one missing value, e.g. a hash with
     * an empty pin, gives false.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(hash) && !StringUtils.isEmpty(pin);
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
