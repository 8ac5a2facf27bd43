package vn.zg.py.zmpsdk.pycommon;

import com.google.gson.Gson;

/**
 * Base of the kit's data entities: T is the entity's own class, read from and written to JSON
 * with Gson, field names as keys.
 */
public class DBaseEntity<T> {

    /**
     * Reads a new entity of this entity's class from pJson; this object is left unchanged.
     */
    @SuppressWarnings("unchecked")
    public T fromJsonString(String pJson) {
        return (T) new Gson().fromJson(pJson, getClass());
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
