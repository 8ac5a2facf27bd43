package vn.zg.py.zmpsdk.pycommon;

/**
 * Steps of a payment flow, each delivered to the adapter as a DOnEvent.
 */
public enum EEventType {
    /**
     * The store's billing service could not be set up. Param: IabResult
     */
    ON_SEPTUP_FAIL,
    /**
     * The item was looked up in the store. Params: IabResult, SkuDetails (null if not found)
     */
    ON_CONSUMPTION,
    ON_CREATE_ORDER_COMPLETED,
    /**
     * The payment activity got an activity result. Params: requestCode, resultCode, data
     */
    ON_ACTIVITY_RESULT,
    /**
     * The store's purchase ended. Params: IabResult, and the Purchase when it was paid
     */
    ON_PURCHASED,
    ON_VERIFY_RECEIPT_FAIL,
    ON_VERIFY_COMPLETED,
}
