/*
 * Holds the style of a native page's navigation bar as plain mutable values: whether the bar
 * shows, its height, and one ItemOptions each for the title, the left button and the right button.
 * The three item objects are created once and exposed only through getters, so callers change them
 * in place rather than replacing them. Nothing here checks or converts a value; units and the
 * meaning of zero are left to the code that reads the options.
 */
package cn.talrolor.lib.widget.navigationbar.style;

/**
 * 原生页面导航栏的样式，尺寸单位为dp，字号单位为sp
 */
public class NavigationBarOptions {

    private boolean visible = true;
    /**
     * Default bar height; the class comment gives the unit as dp.
     */
    private int height = 45;
    /**
     * Final and created eagerly, so the getter never returns null and every caller edits the same
     * instance.
     */
    private final ItemOptions title = new ItemOptions();
    private final ItemOptions leftButton = new ItemOptions();
    private final ItemOptions rightButton = new ItemOptions();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ItemOptions getTitle() {
        return title;
    }

    public ItemOptions getLeftButton() {
        return leftButton;
    }

    public ItemOptions getRightButton() {
        return rightButton;
    }

    /**
     * 标题或按钮的样式。gravity：标题为内容对齐（NavbarGravity 的值），按钮为在导航栏内的
     * 位置（android.view.Gravity，如 BOTTOM）；textGravity：按钮内容的对齐（NavbarGravity 的值）。
     * 0 或 null 表示不设置
     */
    public static class ItemOptions {
        /**
         * Items start visible. Every other field starts at 0, false or null, which the class
         * comment treats as "not set".
         */
        private boolean visible = true;
        private int textSize;
        /**
         * Kept as a string; nothing in this class checks that it parses as a color.
         */
        private String textColor;
        private boolean bold;
        /**
         * The same field is read two ways. For the title it holds a NavbarGravity value; for a
         * button it holds a raw Gravity flag for placement inside the bar.
         */
        private int gravity;
        private int textGravity;
        private int marginLeft, marginRight;
        private int paddingLeft, paddingRight;
        /**
         * A drawable resource id, where 0 means no icon.
         */
        private int iconRes;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public int getGravity() {
            return gravity;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public int getTextGravity() {
            return textGravity;
        }

        public void setTextGravity(int textGravity) {
            this.textGravity = textGravity;
        }

        public int getMarginLeft() {
            return marginLeft;
        }

        public void setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
        }

        public int getMarginRight() {
            return marginRight;
        }

        public void setMarginRight(int marginRight) {
            this.marginRight = marginRight;
        }

        public int getPaddingLeft() {
            return paddingLeft;
        }

        public void setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
        }

        public int getPaddingRight() {
            return paddingRight;
        }

        public void setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
