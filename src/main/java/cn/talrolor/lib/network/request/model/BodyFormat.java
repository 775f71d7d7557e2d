/*
 * Formats a request body can declare; JSON is the only constant.
 */
package cn.talrolor.lib.network.request.model;

/**
 * body格式
 */
public enum BodyFormat {
    JSON
}
