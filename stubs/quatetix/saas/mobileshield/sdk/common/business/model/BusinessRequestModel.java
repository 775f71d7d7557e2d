// Stand-in for the CA vendor SDK's BJCA transport (common.business.model.BusinessRequestModel):
// hands each request to the in-process CA server stand-in (CaServer) and answers on the main
// thread after send returns. Orders get a trade and envelope serial and code; UPLOAD_KEY sends the
// key pair generated on the device under the request's company and user; OBTAIN_CERT issues the
// signing certificate for it plus an encryption certificate whose private key comes enveloped to
// the signing key (the envelope as a hex string, as the app's BjcaCertManager decodes it). Renew and
// recover orders keep the subject of the order they name (oldenvsn). Obtaining an order's
// certificates again (BjcaCertManager.delayCert's extension) re-issues them once, with the same keys
// and subject and a later expiry.
package quatetix.saas.mobileshield.sdk.common.business.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.bouncycastle.util.encoders.Hex;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ObtainCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RecoverKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RevokeCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UpdateBusStatusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.DamageReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.InfoChangeRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.LostReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.NewCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.UpdateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseForm;

public class BusinessRequestModel {
    private final Context context;

    public BusinessRequestModel(Context context) {
        this.context = context;
    }

    public void send(final BaseMSInfo info, final String type, final BaseRequestData data,
                     final BusinessResponseListener listener, final Class responseClass) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BJCACertResponseData response;
                try {
                    response = handle(info, type, data);
                } catch (Exception e) {
                    listener.onError(new SocketResponseForm.SocketResponseData("0x00b10000", String.valueOf(e.getMessage())));
                    return;
                }
                if (response == null) {
                    listener.onError(new SocketResponseForm.SocketResponseData("0x00b30000", "unsupported request " + type));
                    return;
                }
                BJCACertResponseForm form = new BJCACertResponseForm();
                form.Data = new BJCACertResponseForm.FormData();
                form.Data.responseCert = response;
                listener.onSuccess(form);
            }
        });
    }

    private static BJCACertResponseData ok() {
        BJCACertResponseData r = new BJCACertResponseData();
        r.success = true;
        return r;
    }

    private static BJCACertResponseData fail(String code) {
        BJCACertResponseData r = new BJCACertResponseData();
        r.errorCode = code;
        return r;
    }

    private BJCACertResponseData newOrder(BaseMSInfo info, String type, String commonName, String unitName) {
        CaServer server = CaServer.get();
        synchronized (server) {
            CaServer.Order order = new CaServer.Order();
            order.type = type;
            order.userName = info.username;
            order.commonName = commonName;
            order.unitName = unitName;
            order.tradeSn = server.newId("T", 12);
            order.envSn = server.newId("E", 12);
            order.envSnCode = server.newId("", 6);
            server.orders.put(order.envSn, order);
            BJCACertResponseData r = ok();
            r.tradeSn = order.tradeSn;
            r.envSn = order.envSn;
            r.envSnCode = order.envSnCode;
            return r;
        }
    }

    /** 续费/恢复订单沿用原订单的主题 */
    private BJCACertResponseData renewOrder(BaseMSInfo info, String type, String oldEnvSn) {
        CaServer server = CaServer.get();
        synchronized (server) {
            CaServer.Order old = server.orders.get(oldEnvSn);
            return old == null ? fail("EC301") : newOrder(info, type, old.commonName, old.unitName);
        }
    }

    BJCACertResponseData handle(BaseMSInfo info, String type, BaseRequestData data) throws Exception {
        CaServer server = CaServer.get();
        if (data instanceof NewCertRequest) {
            NewCertRequest r = (NewCertRequest) data;
            return newOrder(info, type, r.commonName, r.unitName);
        }
        if (data instanceof InfoChangeRequest) {
            InfoChangeRequest r = (InfoChangeRequest) data;
            return newOrder(info, type, r.commonName, r.unitName);
        }
        if (data instanceof UpdateCertRequest) {
            return renewOrder(info, type, ((UpdateCertRequest) data).oldenvsn);
        }
        if (data instanceof RecoverKeyRequest) {
            return renewOrder(info, type, ((RecoverKeyRequest) data).oldenvsn);
        }
        if (data instanceof DamageReplaceRequest) {
            DamageReplaceRequest r = (DamageReplaceRequest) data;
            return newOrder(info, type, r.commonName, r.unitName);
        }
        if (data instanceof LostReplaceRequest) {
            LostReplaceRequest r = (LostReplaceRequest) data;
            return newOrder(info, type, r.commonName, r.unitName);
        }
        synchronized (server) {
            if (data instanceof UpdateBusStatusRequest) {
                UpdateBusStatusRequest r = (UpdateBusStatusRequest) data;
                CaServer.Order order = server.orders.get(r.envSn);
                if (order == null) {
                    return fail("EC301");
                }
                order.status = r.ext1;
                return ok();
            }
            if (data instanceof UploadKeyRequest) {
                UploadKeyRequest r = (UploadKeyRequest) data;
                CaServer.Order order = server.orders.get(r.envSn);
                if (order == null || !order.envSnCode.equals(r.envSnCode)) {
                    return fail("EC301");
                }
                String alg = info.algLength == 256 ? "SM2" : "RSA";
                String pub = BusinessModel.findPublicKey(context, info.companyId, info.username, alg, info.algLength);
                if (pub == null) {
                    return fail("EC331");
                }
                byte[] key = BusinessLocalPublicUtils.base64decode(pub);
                if (order.publicKey != null && !java.util.Arrays.equals(order.publicKey, key)) {
                    return fail("EC364");
                }
                order.publicKey = key;
                order.sm2 = "SM2".equals(alg);
                return ok();
            }
            if (data instanceof ObtainCertRequest) {
                ObtainCertRequest r = (ObtainCertRequest) data;
                CaServer.Order order = server.orders.get(r.envSn);
                if (order == null) {
                    return fail("EC301");
                }
                if (order.publicKey == null) {
                    return fail("EC328");
                }
                if (order.record == null) {
                    String dn = "CN=" + order.commonName + (order.unitName == null ? "" : ",O=" + order.unitName) + ",C=CN";
                    CaServer.Record record = new CaServer.Record();
                    record.dn = dn;
                    record.publicKey = BusinessLocalPublicUtils.base64encode(order.publicKey);
                    record.signCert = BusinessLocalPublicUtils.base64encode(server.issue(order.publicKey, dn, CaServer.DEFAULT_VALIDITY_DAYS));
                    if (order.sm2) {
                        byte[][] enc = server.encryptionKeyEnvelope(order.publicKey);
                        record.encCert = BusinessLocalPublicUtils.base64encode(server.issue(enc[0], dn, CaServer.DEFAULT_VALIDITY_DAYS));
                        record.encPrivate = Hex.toHexString(enc[1]);
                    } else {
                        record.encCert = record.signCert;
                    }
                    order.record = record;
                    server.records.put(CaServer.key(order.userName, alg(info)), record);
                } else if (!order.extended) {
                    order.record.signCert = BusinessLocalPublicUtils.base64encode(server.extend(BusinessLocalPublicUtils.base64decode(order.record.signCert)));
                    order.record.encCert = order.sm2
                            ? BusinessLocalPublicUtils.base64encode(server.extend(BusinessLocalPublicUtils.base64decode(order.record.encCert)))
                            : order.record.signCert;
                    order.extended = true;
                }
                BJCACertResponseData resp = ok();
                resp.tradeSn = order.tradeSn;
                resp.envSn = order.envSn;
                resp.signCert = order.record.signCert;
                resp.encCert = order.record.encCert;
                resp.privateKey = order.record.encPrivate;
                return resp;
            }
            if (data instanceof RevokeCertRequest) {
                CaServer.Order order = server.orders.get(((RevokeCertRequest) data).envSn);
                if (order == null || order.record == null) {
                    return fail("EC301");
                }
                order.record.revoked = true;
                return ok();
            }
        }
        return ok();
    }

    static String alg(BaseMSInfo info) {
        return info.algLength == 256 ? "SM2" : "RSA" + info.algLength;
    }
}
