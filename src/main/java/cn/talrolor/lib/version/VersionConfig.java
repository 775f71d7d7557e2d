/*
 * Compile-time constants describing this library build: package name, debug flag, build type,
 * description, version code and version name.
 */
package cn.talrolor.lib.version;

public final class VersionConfig {
    // 编译资源文件时的包信息
    public static final String PACKAGE_NAME = "cn.talrolor.lib.version";

    public static final boolean DEBUG = false;
    // 编译生成时的构建类型，debug or release
    public static final String BUILD_TYPE = "release";
    // 版本描述信息
    public static final String DESCRIPTION = "";
    // 版本编号
    public static final int VERSION_CODE = 10;
    // 版本名称
    public static final String VERSION_NAME = "1.1.0";
}
