/*
 * Immutable event carrying the outcome of setting a certificate PIN: an id, the result code, a
 * message and the PIN itself.
 */
package cn.meldario.lib.security.model;

/**
 * 设置CA证书密码结果事件（EventBus），errorCode "0"成功，"-1"取消
 */
public class CreatePinEvent {
    private final long eventId;
    private final String errorCode;
    private final String errorMsg;
    private final String pin;

    public CreatePinEvent(long eventId, String errorCode, String errorMsg, String pin) {
        this.eventId = eventId;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.pin = pin;
    }

    public long getEventId() {
        return eventId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getPin() {
        return pin;
    }

    @Override
    public String toString() {
        // The PIN is left out of the string, so printing the event does not show it.
        return "CreatePinEvent{eventId=" + eventId + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
