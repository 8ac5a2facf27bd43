/*
 * Eight screen positions, numbered clockwise from TOP_LEFT as 1 to LEFT_CENTER as 8, each
 * convertible to and from that number.
 */
package vng.com.gtsdk.core.enums;

public enum EEventButtonPosition {
    TOP_LEFT(1),
    TOP_CENTER(2),
    TOP_RIGHT(3),
    RIGHT_CENTER(4),
    BOTTOM_RIGHT(5),
    BOTTOM_CENTER(6),
    BOTTOM_LEFT(7),
    LEFT_CENTER(8);

    private int mNum = -1;

    EEventButtonPosition(int pNum) {
        mNum = (byte) pNum;
    }

    public int getNum() {
        return mNum;
    }

    /**
     * Negative input gives TOP_LEFT. Other input is cut to a byte first, so 257 becomes 1 and
     * matches TOP_LEFT, while 0 or 9 match nothing and give null.
     */
    public static EEventButtonPosition fromInt(int pNum) {
        if (pNum >= 0) {
            byte num = (byte) pNum;

            for (EEventButtonPosition item : EEventButtonPosition.values()) {
                if (item.mNum == num) {
                    return item;
                }
            }

            return null;
        }

        return TOP_LEFT;
    }
}
