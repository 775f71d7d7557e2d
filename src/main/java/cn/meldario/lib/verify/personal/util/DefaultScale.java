/*
 * Supplies a fixed scale factor of 2 through a static getter.
 */
package cn.meldario.lib.verify.personal.util;

public class DefaultScale {
    public static float getScale() {
        return 2;
    }
}
