package cn.meldario.biz.transaction.model;

/**
 * The kind of a chain record: uploaded to the chain, or revoked. Other values give null.
 */
public enum EnumAppChainStatus {
    UPLOADED(1), REVOKE(2);

    private final int value;

    EnumAppChainStatus(int value) {
        this.value = value;
    }

    public static EnumAppChainStatus fromValue(int value) {
        for (EnumAppChainStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
