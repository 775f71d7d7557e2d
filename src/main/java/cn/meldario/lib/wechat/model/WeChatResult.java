/*
 * Fixed outcomes of a WeChat call, each carrying a Chinese text for display.
 */
package cn.meldario.lib.wechat.model;

/**
 * 调用微信的结果
 */
public enum WeChatResult {
    NOT_INSTALLED("微信未安装"),
    SEND_SUCCESS("发送成功"),
    SEND_FAIL("发送失败");

    private final String desc;

    WeChatResult(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
