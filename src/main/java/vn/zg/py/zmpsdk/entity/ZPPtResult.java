package vn.zg.py.zmpsdk.entity;

import vn.zg.py.zmpsdk.Model.google.Purchase;
import vn.zg.py.zmpsdk.enumeration.EPaymentStatus;

/**
 * Result of a payment flow for one order, given to ZPPaymentListener.onComplete.
 */
public class ZPPtResult {
    public ZPPtInfo paymentInfo;
    public EPaymentStatus paymentStatus;
    public String channelID;
    public Purchase purchase;

    public ZPPtResult(ZPPtInfo pPaymentInfo, EPaymentStatus pPaymentStatus) {
        paymentInfo = pPaymentInfo;
        paymentStatus = pPaymentStatus;
    }
}
