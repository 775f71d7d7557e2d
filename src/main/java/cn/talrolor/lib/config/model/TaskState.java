/*
 * Two states of the config sync task: idle, or failed.
 */
package cn.talrolor.lib.config.model;

/**
 * 配置同步任务状态
 */
public enum TaskState {
    IDLE, FAIL
}
