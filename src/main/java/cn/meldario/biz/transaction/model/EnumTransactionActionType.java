package cn.meldario.biz.transaction.model;

/**
 * Which flow the transaction bridge runs.
 */
public enum EnumTransactionActionType {
    UNKNOWN, BUSINESS, SIGNATURE, DECRYPT
}
