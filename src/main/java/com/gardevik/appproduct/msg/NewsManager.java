package com.gardevik.appproduct.msg;

/**
 * The unread news count, from the same message summary as MessageManager's, under its own counter.
 */
public class NewsManager {
    private static final NewsManager INSTANCE = new NewsManager();

    private int unReadCount;

    public static NewsManager getInstance() {
        return INSTANCE;
    }

    public void requestUnReadMsgCount() {
        MessageManager.requestSummary(new MessageManager.SummaryListener() {
            @Override
            public void onSummary(int count, String data) {
                unReadCount = count;
            }
        }, "newsNum");
    }

    public int getUnReadCount() {
        return unReadCount;
    }
}
