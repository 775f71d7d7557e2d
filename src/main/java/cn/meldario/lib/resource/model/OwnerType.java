/*
 * Owner codes USER 1 and COMPANY 2; fromValue turns a number back into a constant with a linear
 * scan.
 */
package cn.meldario.lib.resource.model;

/**
 * 资源所有者类型
 */
public enum OwnerType {
    /**
     * 用户
     */
    USER(1),
    /**
     * 单位
     */
    COMPANY(2);

    private final int value;

    OwnerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值返回 null
     */
    public static OwnerType fromValue(int value) {
        // Scans both constants; for example, 2 returns COMPANY, while 0 or 3 returns null, so
        // callers must handle null.
        for (OwnerType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
