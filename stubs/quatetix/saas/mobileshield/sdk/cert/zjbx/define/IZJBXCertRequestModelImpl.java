// Stand-in for the CA vendor SDK's ZJBX CA model (cert.zjbx.define.IZJBXCertRequestModelImpl):
// delayCert has the in-process CA server stand-in (CaServer) re-issue the user's certificate
// with the asked end date (deadline, epoch milliseconds); answers on the main thread.
package quatetix.saas.mobileshield.sdk.cert.zjbx.define;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.define.ICertRequestModel;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DelayCertDateRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.listener.IZJBXCertBaseListener;
import quatetix.saas.mobileshield.sdk.common.business.model.CaServer;

public class IZJBXCertRequestModelImpl implements ICertRequestModel {
    private final Context context;

    public IZJBXCertRequestModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void generateCert(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener) {
        refuse(listener, "generateCert is not offered by ZJBX");
    }

    @Override
    public void changeCertUserInfo(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener) {
        refuse(listener, "changeCertUserInfo is not offered by ZJBX");
    }

    @Override
    public void recoverCertThird(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener) {
        refuse(listener, "recoverCertThird is not offered by ZJBX");
    }

    @Override
    public void delayCert(final BaseMSInfo info, final BaseRequestData data, final ICertBaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IZJBXCertBaseListener l = (IZJBXCertBaseListener) listener;
                try {
                    DelayCertDateRequestData r = (DelayCertDateRequestData) data;
                    CaServer server = CaServer.get();
                    CaServer.Record record;
                    synchronized (server) {
                        record = server.records.get(CaServer.key(info.username, info.algLength == 256 ? "SM2" : "RSA" + info.algLength));
                        if (record == null || record.revoked) {
                            throw new Exception("no certificate for " + info.username);
                        }
                        byte[] cert = server.issue(BusinessLocalPublicUtils.base64decode(record.publicKey), record.dn,
                                new Date(), new Date(Long.parseLong(r.deadline)));
                        record.signCert = BusinessLocalPublicUtils.base64encode(cert);
                        if (record.encPrivate == null) {
                            record.encCert = record.signCert;
                        }
                    }
                    ZJBXCertResponseData response = new ZJBXCertResponseData();
                    response.certId = server.newId("C", 16);
                    response.signCert = record.signCert;
                    response.encCert = record.encCert;
                    response.encPrivate = record.encPrivate;
                    l.onReqSuccess(response);
                } catch (Exception e) {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b10000");
                    response.setMsg(String.valueOf(e.getMessage()));
                    l.onReqError(response);
                }
            }
        });
    }

    private void refuse(final ICertBaseListener listener, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CertResponse response = new CertResponse();
                response.setResult("0x00b30000");
                response.setMsg(msg);
                ((IZJBXCertBaseListener) listener).onReqError(response);
            }
        });
    }
}
