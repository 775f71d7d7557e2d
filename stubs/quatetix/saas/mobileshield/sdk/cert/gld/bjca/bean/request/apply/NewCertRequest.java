// Stand-in for the CA vendor SDK bean gld.bjca.bean.request.apply.NewCertRequest.
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class NewCertRequest extends BaseRequestData {
    public String userId;
    public String tradeid;
    public String paperType;
    public String paperId;
    public String unitName;
    public String commonName;
    public String company;
    public String taxserialno;
    public String email;
    public String certType;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTradeid(String tradeid) {
        this.tradeid = tradeid;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setTaxserialno(String taxserialno) {
        this.taxserialno = taxserialno;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }
}
