/*
 * Numeric file-type codes, IMAGE 1 and FILE 2, of the kind carried in AccessTokenResource's int
 * fileType.
 */
package cn.meldario.lib.resource.model;

/**
 * 文件类型
 */
public enum FileType {
    IMAGE(1),
    FILE(2);

    private final int value;

    FileType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
