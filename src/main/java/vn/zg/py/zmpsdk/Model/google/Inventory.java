package vn.zg.py.zmpsdk.Model.google;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's answer to an item lookup: the details of each listed item, by SKU.
 */
public class Inventory {
    private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    public void addSkuDetails(SkuDetails pDetails) {
        mSkuMap.put(pDetails.getSku(), pDetails);
    }

    /**
     * Returns null when the store did not list the SKU.
     */
    public SkuDetails getSkuDetails(String pSku) {
        return mSkuMap.get(pSku);
    }

    @Override
    public String toString() {
        return mSkuMap.values().toString();
    }
}
