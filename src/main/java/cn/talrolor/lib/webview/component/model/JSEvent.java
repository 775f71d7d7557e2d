/*
 * Holds an event that the page posts: name identifies the event and data carries its payload as an
 * untyped Object, so readers must check its type. toString prints both fields.
 */
package cn.talrolor.lib.webview.component.model;

import android.support.annotation.Keep;

/**
 * 页面通过 eventBus.post(json) 发出的事件，json 形如 {"name":"xxx","data":{...}}
 */
@Keep
public class JSEvent {
    private String name;
    private Object data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "JSEvent{name='" + name + "', data=" + data + "}";
    }
}
