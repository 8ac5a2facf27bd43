package vn.zg.py.zmpsdk.entity;

import vn.zg.py.zmpsdk.pycommon.DBaseEntity;

/**
 * Data model for a transaction payload
 */
public class DPayload extends DBaseEntity<DPayload>
{
    /**
     * Amounts are kept as strings; amountMicro and orgAmount stay separate from amount.
     */
    public String amount;
    public String amountMicro;
    public String currency;
    public String mtoTransID;
    public String orgAmount;
}
