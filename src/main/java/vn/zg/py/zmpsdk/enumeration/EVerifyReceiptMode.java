package vn.zg.py.zmpsdk.enumeration;

/**
 * Selects how a receipt is verified after a purchase; RETRY_FROM_DATABASE covers every stored
 * receipt, not just one.
 */
public enum EVerifyReceiptMode {
    /**
     * Mode If Verify Is Success After Happen Transaction
     */
    NORMAL,
    /**
     * Mode If Verify Is Fail After Happen Transaction
     */
    RETRY,
    /**
     * Mode Verify All Receipt From Internal DB
     */
    RETRY_FROM_DATABASE,
}
