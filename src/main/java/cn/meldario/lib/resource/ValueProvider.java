/*
 * Declares a single source of a string value through getValue.
 */
package cn.meldario.lib.resource;

public interface ValueProvider {
    String getValue();
}
