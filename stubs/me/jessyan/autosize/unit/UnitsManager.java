/*
 * Stand-in for AndroidAutoSize's UnitsManager (me.jessyan.autosize.unit), which no registry
 * serves: takes whether sp units are adapted too; nothing on this host adapts them, so the setting
 * is not kept.
 */
package me.jessyan.autosize.unit;

public class UnitsManager {

    public UnitsManager setSupportSP(boolean supportSP) {
        return this;
    }
}
