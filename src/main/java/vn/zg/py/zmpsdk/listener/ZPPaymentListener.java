/*
 * Callback contract through which a payment flow reports completion, an SMS callback with a phone
 * number, cancellation or failure.
 */
package vn.zg.py.zmpsdk.listener;

import vn.zg.py.zmpsdk.entity.ZPPtResult;

public interface ZPPaymentListener {
	public void onComplete(ZPPtResult rs);

	public void onSMSCallBack(String phone);

	public void onCancel();

	void onFail(String s);
}
