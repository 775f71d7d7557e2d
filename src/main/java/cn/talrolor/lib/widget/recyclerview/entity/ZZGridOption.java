/*
 * Holds the layout settings for one group of RecyclerView items: layout type, column count, edges,
 * size, margins, colours, gravity and per-side decoration margins, plus an item count and current
 * position. Callers build it by chaining the setters that return this, then read it back through
 * the getters. The Rect fields are stored and returned by reference. It can travel through a
 * Parcel, where writeToParcel and the Parcel constructor must keep the same field order, and only
 * the fields they list survive the trip.
 */
package cn.talrolor.lib.widget.recyclerview.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.ColorRes;
import android.view.Gravity;

/**
 * Recycleview分组的参数
 */
public class ZZGridOption implements Parcelable {
    /**
     * 类型
     */
    private @LayoutRes
    int itemType;
    /**
     * Not written to a Parcel, so an instance rebuilt by CREATOR holds 0 here; the same is true of
     * bgColor, childLayout, allItemCount and curItemPos.
     */
    private int diffItemType;
    /**
     * 最大列数
     */
    private int maxColumn = 1;
    private int topEdge;
    private int bottomEdge;
    /**
     * May stay null; writeParcelable and readParcelable carry a null Rect through as null.
     */
    private Rect frame;
    /**
     * 高度
     */
    private int height;
    /**
     * 宽度
     */
    private int width;
    /**
     * 边距
     */
    private Rect margin;
    /**
     * 内部列间隔
     */
    private int horizontalMargin;
    private @ColorRes
    int color;
    private int bgColor;

    /**
     * 重心位置
     */
    private int gravity = Gravity.NO_GRAVITY;

    /**
     * Until a setDecoration*Margin setter runs these read NO_VALUE, which lets a reader tell an
     * unset side from an explicit margin of 0.
     */
    private int decorationBottomMargin = NO_VALUE;
    private int decorationTopMargin = NO_VALUE;
    private int decorationLeftMargin = NO_VALUE;
    private int decorationRightMargin = NO_VALUE;

    private int childLayout;
    private int allItemCount;
    private int curItemPos;

    /**
     * Sentinel, -1, that the four decoration margin fields start with.
     */
    public static final int NO_VALUE = -1;

    /**
     * Parcel uses this to rebuild instances: createFromParcel delegates to the Parcel constructor,
     * and newArray only allocates an array of nulls.
     */
    public static final Creator<ZZGridOption> CREATOR = new Creator<ZZGridOption>() {
        @Override
        public ZZGridOption createFromParcel(Parcel in) {
            return new ZZGridOption(in);
        }

        @Override
        public ZZGridOption[] newArray(int size) {
            return new ZZGridOption[size];
        }
    };

    public ZZGridOption() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a read
     * without the matching write shifts every later value. Values read here replace the field
     * defaults, so maxColumn and gravity come back as written, not as 1 and NO_GRAVITY.
     */
    protected ZZGridOption(Parcel in) {
        itemType = in.readInt();
        maxColumn = in.readInt();
        topEdge = in.readInt();
        bottomEdge = in.readInt();
        // Rect's class loader is passed so the Rect can be unmarshalled.
        frame = in.readParcelable(Rect.class.getClassLoader());
        height = in.readInt();
        width = in.readInt();
        margin = in.readParcelable(Rect.class.getClassLoader());
        horizontalMargin = in.readInt();
        color = in.readInt();
        gravity = in.readInt();
        decorationBottomMargin = in.readInt();
        decorationTopMargin = in.readInt();
        decorationLeftMargin = in.readInt();
        decorationRightMargin = in.readInt();
    }

    /**
     * Setters that return this can be chained, e.g. new
     * ZZGridOption().setItemType(type).setMaxColumn(3); the void setters such as setColor,
     * setGravity or setDecorationTopMargin must be separate statements.
     */
    public ZZGridOption setItemType(@LayoutRes int itemType) {
        this.itemType = itemType;
        return this;
    }

    public ZZGridOption setDiffItemType(int diffItemType) {
        this.diffItemType = diffItemType;
        return this;
    }

    public ZZGridOption setMaxColumn(int maxColumn) {
        this.maxColumn = maxColumn;
        return this;
    }

    public ZZGridOption setChildLayout(int childLayout) {
        this.childLayout = childLayout;
        return this;
    }

    public ZZGridOption setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
        return this;
    }

    public ZZGridOption setAllItemCount(int allItemCount) {
        this.allItemCount = allItemCount;
        return this;
    }

    public ZZGridOption setCurItemPos(int pos) {
        this.curItemPos = pos;
        return this;
    }

    public ZZGridOption setTopEdge(int topEdge) {
        this.topEdge = topEdge;
        return this;
    }

    public ZZGridOption setBottomEdge(int bottomEdge) {
        this.bottomEdge = bottomEdge;
        return this;
    }

    /**
     * Keeps the caller's Rect itself, so later changes to that Rect show through getFrame and in
     * the next parcel write; setMargin does the same for margin.
     */
    public ZZGridOption setFrame(Rect frame) {
        this.frame = frame;
        return this;
    }

    public ZZGridOption setHeight(int height) {
        this.height = height;
        return this;
    }

    public ZZGridOption setWidth(int width) {
        this.width = width;
        return this;
    }

    public ZZGridOption setMargin(Rect margin) {
        this.margin = margin;
        return this;
    }


    public int getChildLayout() {
        return childLayout;
    }

    public int getColor() {
        return color;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getItemType() {
        return itemType;
    }

    public int getDiffItemType() {
        return diffItemType;
    }

    public int getMaxColumn() {
        return maxColumn;
    }

    public int getAllItemCount() {
        return allItemCount;
    }

    public int getCurItemPos() {
        return curItemPos;
    }

    public int getTopEdge() {
        return topEdge;
    }

    public int getBottomEdge() {
        return bottomEdge;
    }

    public Rect getFrame() {
        return frame;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Rect getMargin() {
        return margin;
    }

    public int getDecorationBottomMargin() {
        return decorationBottomMargin;
    }

    public void setDecorationBottomMargin(int decorationBottomMargin) {
        this.decorationBottomMargin = decorationBottomMargin;
    }

    public int getDecorationTopMargin() {
        return decorationTopMargin;
    }

    public void setDecorationTopMargin(int decorationTopMargin) {
        this.decorationTopMargin = decorationTopMargin;
    }

    public int getDecorationLeftMargin() {
        return decorationLeftMargin;
    }

    public void setDecorationLeftMargin(int decorationLeftMargin) {
        this.decorationLeftMargin = decorationLeftMargin;
    }

    public int getDecorationRightMargin() {
        return decorationRightMargin;
    }

    public void setDecorationRightMargin(int decorationRightMargin) {
        this.decorationRightMargin = decorationRightMargin;
    }

    public int getHorizontalMargin() {
        return horizontalMargin;
    }

    /**
     * Returns 0 because the parcelled state holds only ints and Rects, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in the Parcel constructor.
        dest.writeInt(itemType);
        dest.writeInt(maxColumn);
        dest.writeInt(topEdge);
        dest.writeInt(bottomEdge);
        // flags is passed on to Rect's own writeToParcel.
        dest.writeParcelable(frame, flags);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeParcelable(margin, flags);
        dest.writeInt(horizontalMargin);
        dest.writeInt(color);
        dest.writeInt(gravity);
        dest.writeInt(decorationBottomMargin);
        dest.writeInt(decorationTopMargin);
        dest.writeInt(decorationLeftMargin);
        dest.writeInt(decorationRightMargin);
    }

    @Override
    public String toString() {
        // Lists every field, including those writeToParcel leaves out, so it shows the full
        // in-memory state.
        return "ZZGridOption{" +
                "itemType=" + itemType +
                ", diffItemType=" + diffItemType +
                ", maxColumn=" + maxColumn +
                ", topEdge=" + topEdge +
                ", bottomEdge=" + bottomEdge +
                ", frame=" + frame +
                ", height=" + height +
                ", width=" + width +
                ", margin=" + margin +
                ", horizontalMargin=" + horizontalMargin +
                ", color=" + color +
                ", bgColor=" + bgColor +
                ", gravity=" + gravity +
                ", decorationBottomMargin=" + decorationBottomMargin +
                ", decorationTopMargin=" + decorationTopMargin +
                ", decorationLefMargin=" + decorationLeftMargin +
                ", decorationRightMargin=" + decorationRightMargin +
                ", childLayout=" + childLayout +
                ", allItemCount=" + allItemCount +
                ", curItemPos=" + curItemPos +
                '}';
    }
}
