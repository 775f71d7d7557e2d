/*
 * Stand-in for AndroidAutoSize's UnitsManager (me.jessyan.autosize.unit), which no registry
 * serves: keeps whether sp units are adapted too.
 */
package me.jessyan.autosize.unit;

public class UnitsManager {
    private boolean supportSP = true;

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }

    public boolean isSupportSP() {
        return supportSP;
    }
}
