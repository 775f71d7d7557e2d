/*
 * Mutable configuration tree: top-level visibility and height plus one ItemConfig each for the
 * title, the left button and the right button. The three items are created once, are final and are
 * returned by reference, so callers configure them in place rather than replace them. Nothing here
 * validates or converts values; they are stored exactly as set.
 */
package cn.talrolor.lib.widget.navigationbar.config;

/**
 * 网页导航栏的配置，尺寸单位为dp，字号单位为sp
 */
public class NavbarConfig {

    /**
     * Visible and 45dp tall until changed.
     */
    private boolean visible = true;
    private int height = 45;
    /**
     * Never null: each getter returns this same instance, so an edit through a getter's result
     * changes this config and is seen by anyone else holding it.
     */
    private final ItemConfig titleConfig = new ItemConfig();
    private final ItemConfig leftButtonConfig = new ItemConfig();
    private final ItemConfig rightButtonConfig = new ItemConfig();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getHeight() {
        return height;
    }

    /**
     * No range check; a 0 or negative height is stored as given.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public ItemConfig getTitleConfig() {
        return titleConfig;
    }

    public ItemConfig getLeftButtonConfig() {
        return leftButtonConfig;
    }

    public ItemConfig getRightButtonConfig() {
        return rightButtonConfig;
    }

    /**
     * 标题或按钮的配置。gravity：标题为内容对齐（NavbarGravity 的值），按钮为在导航栏内的
     * 位置（android.view.Gravity，如 BOTTOM）；alignment：按钮内容的对齐（NavbarGravity 的值）。
     * 0 或 null 表示不设置
     */
    public static class ItemConfig {
        /**
         * An untouched item is shown and not bold.
         */
        private boolean visible = true;
        /**
         * In sp; starts at 0.
         */
        private int textSize;
        private String textColor;
        private boolean bold;
        /**
         * Both are raw ints kept without validation, so any value a setter receives is stored,
         * including negatives.
         */
        private int gravity;
        private int alignment;
        /**
         * All four start at 0 and stay in dp as given; nothing here converts them to pixels.
         */
        private int paddingLeft, paddingRight, paddingTop, paddingBottom;
        /**
         * 0 is never a valid Android resource id, so the default reads as no icon.
         */
        private int iconResource;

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

        public int getAlignment() {
            return alignment;
        }

        public void setAlignment(int alignment) {
            this.alignment = alignment;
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

        public int getPaddingTop() {
            return paddingTop;
        }

        public void setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
        }

        public int getPaddingBottom() {
            return paddingBottom;
        }

        public void setPaddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
        }

        public int getIconResource() {
            return iconResource;
        }

        public void setIconResource(int iconResource) {
            this.iconResource = iconResource;
        }
    }
}
