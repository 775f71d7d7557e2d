/*
 * Immutable pair of an integer id and display text; ActionSheet shows only the text and reports
 * clicks by array position, not by this id.
 */
package cn.talrolor.lib.widget.actionsheet;

/**
 * ActionSheet 中的一个选项
 */
public class ActionItem {

    private final int id;
    private final String text;

    public ActionItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
