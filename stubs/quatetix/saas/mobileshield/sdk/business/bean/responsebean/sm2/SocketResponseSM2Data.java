// Stand-in for the CA vendor SDK bean SocketResponseSM2Data.
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2;

import java.util.List;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;

public class SocketResponseSM2Data {
    public String result;
    public String msg;
    public ResponseInfo responseInfo;
    public List<BxCipherDecObj> bxCipherDecObjs;

    public static class ResponseInfo {
        public String r;
        public String s2;
        public String s3;
        public String p;
        public String cert;
        public String secondCipher;
        public String firstCipher;
    }
}
