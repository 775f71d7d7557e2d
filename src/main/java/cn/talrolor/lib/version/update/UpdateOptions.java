package cn.talrolor.lib.version.update;

/**
 * APK更新组件的可选配置, 目前没有选项, 初始化时可传null
 */
public class UpdateOptions {
}
