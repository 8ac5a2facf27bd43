/*
 * Event value pairing an EEventType with its varargs parameters; the parameter array is stored and
 * returned as given, not copied.
 */
package vn.zg.py.zmpsdk.pycommon;

public class DOnEvent extends DBaseEntity<DOnEvent> {

	private EEventType mEventType;
	private Object[] mParams;

	public DOnEvent(EEventType pEventType, Object... pParams) {
		mEventType = pEventType;
		mParams = pParams;
	}

	public EEventType getEventType() {
		return mEventType;
	}

	public Object[] getParams() {
		return mParams;
	}

}
