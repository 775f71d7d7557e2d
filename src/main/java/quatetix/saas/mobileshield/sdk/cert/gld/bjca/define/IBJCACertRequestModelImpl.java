/*
 * Checks each certificate operation's arguments and sends it through BusinessRequestModel under a
 * string tag, then hands the result back on the calling thread. Each public operation checks that
 * the request data is its own request subclass and that the listener is an IBJCACertBaseListener,
 * then calls requestCert. requestCert builds a new CertResultHandler and a new
 * BusinessRequestModel, and its callbacks post message 190 with response cert data or 191 with a
 * CertResponse. CertResultHandler.handleMessage turns these into onReqSuccess or onReqError on the
 * listener, provided the Context it holds weakly still exists.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;
import quatetix.saas.mobileshield.sdk.common.business.model.BusinessRequestModel;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ExceptionHandlingRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ObtainCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RecoverKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RevokeCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.SearchInfoRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.StopBusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.StoreBaseInfoRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UnlockCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UpdateBusStatusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadAttachmentRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.DamageReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.InfoChangeRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.LostReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.NewCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.UpdateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.listener.IBJCACertBaseListener;

/**
 * Sends each certificate operation to BusinessRequestModel under a fixed type tag, and hands the
 * result to the caller's listener through a Handler. Each request keeps its own handler, so its
 * result reaches its own listener.
 */
public class IBJCACertRequestModelImpl {
    /**
     * Passed to every BusinessRequestModel and CertResultHandler this object creates; the handlers
     * keep it only through a WeakReference.
     */
    private final Context context;
    /**
     * Holds the handler of the most recent request; each request's callbacks keep their own.
     */
    private CertResultHandler handler = null;

    public IBJCACertRequestModelImpl(Context context) {
        this.context = context;
    }

    /**
     * Called only by the public operations, which have already checked the data and listener
     * types, so the cast of the listener to IBJCACertBaseListener cannot fail through them. The
     * call is asynchronous: it returns once send has been called, and the result arrives later
     * through the handler.
     */
    private void requestCert(@NonNull BaseMSInfo baseMSInfo, String requestType, @NonNull BaseRequestData baseRequestData,
                             ICertBaseListener listener) {
        // A new model is built for each call; none is kept on this object.
        BusinessRequestModel businessRequestModel = new BusinessRequestModel(context);
        // Must run before the handler field is read on the next line, because it replaces that
        // field with the handler for this request.
        initHandler((IBJCACertBaseListener) listener);
        // The callbacks post to the handler created for this request before send is called, so
        // the result reaches this request's listener.
        final CertResultHandler requestHandler = handler;
        // The last argument is BJCACertResponseForm.class, the type that onSuccess casts its
        // argument to.
        businessRequestModel.send(baseMSInfo, requestType, baseRequestData, new BusinessResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData errorResponse) {
                // Copies only result and msg from the socket error into a CertResponse, which case
                // 191 of the handler passes to onReqError unchanged.
                CertResponse certResponse = new CertResponse();
                certResponse.setResult(errorResponse.result);
                certResponse.setMsg(errorResponse.msg);
                requestHandler.sendMessage(requestHandler.obtainMessage(191, certResponse));
            }

            @Override
            public void onSuccess(Object successResponse) {
                // A non-null response of another type would throw ClassCastException here, inside
                // the callback, before anything is posted to the handler.
                BJCACertResponseForm certResponseForm = (BJCACertResponseForm) successResponse;
                Object response;
                int msgType;
                // Success needs both the form and its Data. For example, a form whose Data is null
                // goes to the else branch, and the listener gets onReqError with result 0x00b20000
                // and no message.
                if (certResponseForm != null && certResponseForm.Data != null) {
                    msgType = 190;
                    // The value of getResponseCert is posted as it is; the handler turns a null or
                    // non-BJCACertResponseData value into an error.
                    response = certResponseForm.Data.getResponseCert();
                } else {
                    msgType = 191;
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    response = certResponse;
                }
                // sendMessage only queues the message; the listener runs later, when the handler's
                // Looper processes it, not inside this callback.
                requestHandler.sendMessage(requestHandler.obtainMessage(msgType, response));
            }
        }, BJCACertResponseForm.class);
    }

    private void setHandler(CertResultHandler handler) {
        this.handler = handler;
    }

    private void initHandler(IBJCACertBaseListener listener) {
        setHandler(new CertResultHandler(context, listener));
    }

    /**
     * 请求损坏替换
     *
     * @param baseMSInfo        基础请求
     * @param baseRequestData   损坏替换请求业务数据
     * @param iCertBaseListener 请求回调监听
     */
    public void damageReplace(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                              ICertBaseListener iCertBaseListener) throws Exception {
        // The data type is checked before the listener, so a call where both are wrong throws the
        // parameters message, not the listener one. These exceptions are thrown synchronously,
        // before any request is sent.
        if (baseRequestData instanceof DamageReplaceRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "DAMAGE_REPLACE",
                        (DamageReplaceRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Same checks in the same order as damageReplace, sending under EXCEPTION_HANDLING; a null
     * baseRequestData fails instanceof and throws the parameters exception.
     */
    public void exceptionHandling(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                                  ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof ExceptionHandlingRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "EXCEPTION_HANDLING",
                        (ExceptionHandlingRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Sends InfoChangeRequest data under INFO_CHANGE; a null listener fails instanceof and throws
     * the listener exception before anything is sent.
     */
    public void infoChange(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                           ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof InfoChangeRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "INFO_CHANGE",
                        (InfoChangeRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 请求丢失替换
     *
     * @param baseMSInfo        基础请求
     * @param baseRequestData   丢失替换请求业务数据
     * @param iCertBaseListener 请求回调监听
     */
    public void lostReplace(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                            ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof LostReplaceRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "LOST_REPLACE",
                        (LostReplaceRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Sends NewCertRequest data under NEW_CERT; the instanceof check also accepts any subclass of
     * NewCertRequest.
     */
    public void newCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                        ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof NewCertRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "NEW_CERT",
                        (NewCertRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 获取证书
     *
     * @param baseMSInfo        基础请求
     * @param baseRequestData   获取证书请求业务数据
     * @param iCertBaseListener 请求回调监听
     */
    public void obtainCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                           ICertBaseListener iCertBaseListener) {
        // Unlike the other operations, this one declares no checked exception. The same checks
        // run, and the try passes their Exception on as an undeclared throw through sneakyThrow.
        try {
            if (baseRequestData instanceof ObtainCertRequest) {
                if (iCertBaseListener instanceof IBJCACertBaseListener) {
                    requestCert(baseMSInfo, "OBTAIN_CERT",
                            (ObtainCertRequest) baseRequestData, iCertBaseListener);
                } else {
                    throw new Exception("Please enter the correct request listener.");
                }
            } else {
                throw new Exception("Please enter the correct request parameters.");
            }
        } catch (Throwable e) {
            // sneakyThrow never returns; the throw keyword here only satisfies the compiler. The
            // caught Throwable, whether a checked Exception or an Error from requestCert, reaches
            // the caller unchanged.
            throw sneakyThrow(e);
        }
    }

    /**
     * Sends RecoverKeyRequest data under RECOVER_KEY; like every operation except obtainCert, a
     * type mismatch comes out as a declared checked Exception.
     */
    public void recoverKey(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                           ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof RecoverKeyRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "RECOVER_KEY",
                        (RecoverKeyRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 请求证书注销
     *
     * @param baseMSInfo        基础请求
     * @param baseRequestData   证书注销请求业务数据
     * @param iCertBaseListener 请求回调监听
     */
    public void revokeCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                           ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof RevokeCertRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "REVOKE_CERT",
                        (RevokeCertRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 请求查询信息
     *
     * @param baseMSInfo        基础请求
     * @param baseRequestData   查询信息请求业务数据
     * @param iCertBaseListener 请求回调监听
     */
    public void searchInfo(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                           ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof SearchInfoRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "SEARCH_INFO",
                        (SearchInfoRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Sends StopBusRequest data under STOP_BUS, with the same data-then-listener checks.
     */
    public void stopBus(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                        ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof StopBusRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "STOP_BUS",
                        (StopBusRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Sends StoreBaseInfoRequest data under STORE_BASE_INFO, with the same data-then-listener
     * checks.
     */
    public void storeBaseInfo(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                              ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof StoreBaseInfoRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "STORE_BASE_INFO",
                        (StoreBaseInfoRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Sends UnlockCertRequest data under UNLOCK_CERT, with the same data-then-listener checks.
     */
    public void unlockCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                           ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof UnlockCertRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "UNLOCK_CERT",
                        (UnlockCertRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Sends UpdateBusStatusRequest data under UPDATE_BUS_STATUS, with the same data-then-listener
     * checks.
     */
    public void updateBusStatus(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                                ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof UpdateBusStatusRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "UPDATE_BUS_STATUS",
                        (UpdateBusStatusRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Sends UpdateCertRequest data under UPDATE_CERT, with the same data-then-listener checks.
     */
    public void updateCert(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                           ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof UpdateCertRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "UPDATE_CERT",
                        (UpdateCertRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Sends UploadAttachmentRequest data under UPLOAD_ATTACHMENT, with the same data-then-listener
     * checks.
     */
    public void uploadAttachment(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                                 ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof UploadAttachmentRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "UPLOAD_ATTACHMENT",
                        (UploadAttachmentRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * Sends UploadKeyRequest data under UPLOAD_KEY; a result for this tag, like every other,
     * reaches the listener only through CertResultHandler.
     */
    public void uploadKey(@NonNull BaseMSInfo baseMSInfo, @NonNull BaseRequestData baseRequestData,
                          ICertBaseListener iCertBaseListener) throws Exception {
        if (baseRequestData instanceof UploadKeyRequest) {
            if (iCertBaseListener instanceof IBJCACertBaseListener) {
                requestCert(baseMSInfo, "UPLOAD_KEY",
                        (UploadKeyRequest) baseRequestData, iCertBaseListener);
            } else {
                throw new Exception("Please enter the correct request listener.");
            }
        } else {
            throw new Exception("Please enter the correct request parameters.");
        }
    }

    /**
     * 不声明受检异常而将其原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts throwing a
        // checked exception without declaring it. The cast is erased at runtime, so the original
        // object is thrown as it is.
        throw (T) thrown;
    }

    /**
     * 接收结果handler
     */
    private static class CertResultHandler extends Handler {
        /**
         * 弱引用上下文
         */
        private final WeakReference<Context> contextRef;
        /**
         * Fixed for each handler, so a request's messages reach the listener it was created with,
         * even after the outer handler field has been replaced by a later request.
         */
        private final IBJCACertBaseListener listener;

        /**
         * The implicit super() call uses Handler's no-argument constructor, which binds to the
         * current thread's Looper. Building one on a thread without a Looper throws, and all
         * callbacks later run on the thread that built it.
         */
        CertResultHandler(Context context, IBJCACertBaseListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the Context has been garbage collected, the message is dropped and neither
            // listener method is called.
            Context context = contextRef.get();
            if (context != null) {
                switch (msg.what) {
                    // 190 and 191 are the only values that requestCert's callbacks post; any other
                    // what value is ignored.
                    case 190:
                        BJCACertResponseData certResponseData;
                        try {
                            // An object of another type throws ClassCastException, which is caught
                            // here so that it becomes the 0x00b10000 error below; a null obj casts
                            // without error and also ends up there.
                            certResponseData = (BJCACertResponseData) msg.obj;
                        } catch (Exception e) {
                            certResponseData = null;
                        }
                        if (certResponseData != null) {
                            listener.onReqSuccess(certResponseData);
                        } else {
                            CertResponse errorForm = new CertResponse();
                            errorForm.setResult("0x00b10000");
                            errorForm.setMsg("cert data conversion exception.");
                            listener.onReqError(errorForm);
                        }
                        break;
                    // obj is a CertResponse on this path, because both error branches in
                    // requestCert post one, so the cast holds for messages from requestCert.
                    case 191:
                        CertResponse errorResponse = (CertResponse) msg.obj;
                        listener.onReqError(errorResponse);
                        break;
                }
            }
        }
    }
}
