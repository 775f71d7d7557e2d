// Stand-in for the CA vendor SDK's BXCA CA model (cert.bxca.define.IBXCACertRequestModelImpl):
// the in-process CA server stand-in (CaServer) issues the certificate for the request's PKCS#10
// (or its Base64 public key) under the request's DN, valid until the request's end time (epoch
// milliseconds or yyyy-MM-dd) or for a year; answers on the main thread.
package quatetix.saas.mobileshield.sdk.cert.bxca.define;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.bouncycastle.asn1.pkcs.CertificationRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.define.ICertRequestModel;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.GenerateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.UpdateCertsRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.response.BXCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.bxca.listener.IBXCACertBaseListener;
import quatetix.saas.mobileshield.sdk.common.business.model.CaServer;

public class IBXCACertRequestModelImpl implements ICertRequestModel {
    private final Context context;

    public IBXCACertRequestModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void generateCert(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener) {
        GenerateCertRequest r = (GenerateCertRequest) data;
        answer(info, r.csr, r.signPubkey, r.dn, null, false, listener);
    }

    @Override
    public void changeCertUserInfo(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener) {
        UpdateCertsRequest r = (UpdateCertsRequest) data;
        answer(info, r.csr, r.signPubkey, r.dn, r.endTime, true, listener);
    }

    @Override
    public void recoverCertThird(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener) {
        UpdateCertsRequest r = (UpdateCertsRequest) data;
        answer(info, r.csr, r.signPubkey, r.dn, r.endTime, true, listener);
    }

    @Override
    public void delayCert(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener) {
        UpdateCertsRequest r = (UpdateCertsRequest) data;
        answer(info, r.csr, r.signPubkey, r.dn, r.endTime, true, listener);
    }

    static Date parseEnd(String endTime) throws Exception {
        if (endTime == null || endTime.isEmpty()) {
            return null;
        }
        if (endTime.matches("\\d+")) {
            return new Date(Long.parseLong(endTime));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(endTime);
    }

    private void answer(final BaseMSInfo info, final String csr, final String signPubkey, final String dn, final String endTime,
                        final boolean existing, final ICertBaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IBXCACertBaseListener l = (IBXCACertBaseListener) listener;
                try {
                    CaServer server = CaServer.get();
                    String key = CaServer.key(info.username, info.algLength == 256 ? "SM2" : "RSA" + info.algLength);
                    CaServer.Record record;
                    synchronized (server) {
                        record = server.records.get(key);
                        if (!existing && record != null && !record.revoked) {
                            CertResponse response = new CertResponse();
                            response.setResult("0X00000057");
                            response.setMsg("cert exists");
                            l.onReqError(response);
                            return;
                        }
                        byte[] publicKey;
                        String subject = dn;
                        if (csr != null && !csr.isEmpty()) {
                            CertificationRequest request = CertificationRequest.getInstance(BusinessLocalPublicUtils.base64decode(csr));
                            publicKey = request.getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded();
                            if (subject == null || subject.isEmpty()) {
                                subject = request.getCertificationRequestInfo().getSubject().toString();
                            }
                        } else if (signPubkey != null && !signPubkey.isEmpty()) {
                            publicKey = BusinessLocalPublicUtils.base64decode(signPubkey);
                        } else if (record != null) {
                            publicKey = CaServer.publicKeyInfo(BusinessLocalPublicUtils.base64decode(record.publicKey)).getEncoded();
                        } else {
                            throw new Exception("no public key");
                        }
                        if (subject == null || subject.isEmpty()) {
                            subject = record != null ? record.dn : "CN=" + info.username;
                        }
                        Date now = new Date();
                        Date end = parseEnd(endTime);
                        byte[] cert = server.issue(publicKey, subject, now, end != null ? end : new Date(now.getTime() + CaServer.DEFAULT_VALIDITY_DAYS * CaServer.DAY));
                        record = new CaServer.Record();
                        record.dn = subject;
                        record.publicKey = BusinessLocalPublicUtils.base64encode(
                                org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(publicKey).getPublicKeyData().getBytes());
                        record.signCert = BusinessLocalPublicUtils.base64encode(cert);
                        record.encCert = record.signCert;
                        server.records.put(key, record);
                    }
                    BXCACertResponseData response = new BXCACertResponseData();
                    response.certId = server.newId("C", 16);
                    response.signCert = record.signCert;
                    response.encCert = record.encCert;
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
}
