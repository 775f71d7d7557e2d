package com.gardevik.appproduct.msg;

/**
 * Unread count and the message summary (JSON) from the server, posted on EventBus.
 */
public class MessageEvent {
    private final int unReadCount;
    private final String data;

    public MessageEvent(int unReadCount, String data) {
        this.unReadCount = unReadCount;
        this.data = data;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageEvent{unReadCount=" + unReadCount + ", data=" + data + "}";
    }
}
