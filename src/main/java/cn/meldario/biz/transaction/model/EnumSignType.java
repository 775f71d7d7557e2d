package cn.meldario.biz.transaction.model;

/**
 * How a document is signed: with the user's CA certificate, or in the PUHUA WeChat mini program.
 * A value the app does not know maps to UNKNOWN, which no signer supports.
 */
public enum EnumSignType {
    UNKNOWN(0), CA(1), PUHUA(2);

    private final int value;

    EnumSignType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static EnumSignType fromValue(int value) {
        for (EnumSignType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
