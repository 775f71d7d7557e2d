/*
 * Access codes PUBLIC_RESOURCE 1 and PRIVATE_RESOURCE 2; AccessTokenParameter sends a null type as
 * 0, a value that fromValue does not recognise.
 */
package cn.meldario.lib.resource.model;

/**
 * 资源访问类型
 */
public enum ResourceType {
    /**
     * 公开资源
     */
    PUBLIC_RESOURCE(1),
    /**
     * 私有资源
     */
    PRIVATE_RESOURCE(2);

    private final int value;

    ResourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值返回 null
     */
    public static ResourceType fromValue(int value) {
        // Linear scan over both constants; for example, 1 gives PUBLIC_RESOURCE and 0 gives null.
        for (ResourceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
