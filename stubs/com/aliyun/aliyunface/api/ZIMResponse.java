/*
 * Stand-in for Aliyun's face verification SDK (com.aliyun.aliyunface.api.ZIMResponse), which no
 * registry serves: the answer of one verification. code 1000 = verified, 1003 = user exit.
 */
package com.aliyun.aliyunface.api;

public class ZIMResponse {
    public int code;
    public String reason;

    public ZIMResponse() {
    }

    public ZIMResponse(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
