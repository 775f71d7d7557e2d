/*
 * Wraps the list of CA company settings and finds one entry by its id.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 远程CA配置：各CA公司的参数
 */
@Keep
public class CAConfig {
    private List<CACompany> caTickets;

    /** CertManager.findCompany 解析配置时, fastjson 经此 setter 填入 caTickets */
    public void setCaTickets(List<CACompany> caTickets) {
        this.caTickets = caTickets;
    }

    /**
     * @return caId对应的CA公司配置，没有时返回null
     */
    public CACompany findCATicket(String caId) {
        // A missing list or id yields null instead of an exception; a company whose caId is null
        // never matches, because equals on a non-null id returns false for null.
        if (caTickets == null || caId == null) {
            return null;
        }
        // The scan runs in list order, so with duplicate ids the first entry wins.
        for (CACompany company : caTickets) {
            if (caId.equals(company.getCaId())) {
                return company;
            }
        }
        return null;
    }
}
