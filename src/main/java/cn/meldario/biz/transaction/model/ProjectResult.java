/*
 * Wraps one ProjectData with a success flag and a message for the page.
 */
package cn.meldario.biz.transaction.model;

/**
 * The answer to the page for one chain record.
 */
public class ProjectResult {
    private ProjectData data;
    /**
     * Primitive, so it stays false until set. The no-argument constructor therefore yields a
     * failed result with null data and a null message.
     */
    private boolean success;
    private String message;

    public ProjectResult() {
    }

    /**
     * Takes data, success and message in that order and stores them as given, so data can be null
     * on a failed result.
     */
    public ProjectResult(ProjectData data, boolean success, String message) {
        this.data = data;
        this.success = success;
        this.message = message;
    }

    public ProjectData getData() {
        return data;
    }

    public void setData(ProjectData data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
