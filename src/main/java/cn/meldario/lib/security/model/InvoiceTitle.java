/*
 * Mutable invoice header passed to the create…Order methods of ISecurity: company name, invoice
 * number and email. All three fields are unchecked Strings, and toString prints each of them,
 * email included.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

/**
 * 发票抬头
 */
@Keep
public class InvoiceTitle {
    private String companyName;
    private String invoiceNum;
    private String email;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getInvoiceNum() {
        return invoiceNum;
    }

    public void setInvoiceNum(String invoiceNum) {
        this.invoiceNum = invoiceNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "InvoiceTitle{" +
                "companyName=" + companyName +
                ", invoiceNum=" + invoiceNum +
                ", email=" + email +
                "}";
    }
}
