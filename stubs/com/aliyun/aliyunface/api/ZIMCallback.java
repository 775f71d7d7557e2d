/*
 * Stand-in for Aliyun's face verification SDK (com.aliyun.aliyunface.api.ZIMCallback), which no
 * registry serves: receives the verification answer.
 */
package com.aliyun.aliyunface.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
