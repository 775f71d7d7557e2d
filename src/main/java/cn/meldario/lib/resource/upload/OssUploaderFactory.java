package cn.meldario.lib.resource.upload;

/**
 * 按凭证返回的 ossType 生成上传工具. 目前各类型都走 OSS 的 PutObject.
 */
public class OssUploaderFactory {

    public static OssUploader create(String endpoint, int ossType) {
        return new OssUploader(endpoint, ossType);
    }
}
