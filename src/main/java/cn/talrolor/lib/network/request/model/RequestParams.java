package cn.talrolor.lib.network.request.model;

import java.util.LinkedHashMap;

/**
 * 请求参数, 按添加顺序保存
 */
public class RequestParams extends LinkedHashMap<String, Object> {
}
