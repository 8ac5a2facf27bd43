package vn.zg.py.zmpsdk.enumeration;

/**
 * Outcome status carried by a ZPPtResult.
 */
public enum EPaymentStatus {
    ZPC_TRANXSTATUS_SUCCESS,
}
