package cn.meldario.biz.transaction.model;

import java.util.List;

/**
 * The chain's answer to a hash query.
 */
public class ChainEntry {
    private List<BSBidInfo> bidInfos;

    public List<BSBidInfo> getBidInfos() {
        return bidInfos;
    }

    public void setBidInfos(List<BSBidInfo> bidInfos) {
        this.bidInfos = bidInfos;
    }
}
