package vng.com.gtsdk.core.view.eventbutton;

/**
 * One button of the event button: the server's item data, or the synthetic main item (isFirst),
 * plus the main button's last screen position (margins, 0/0 when none was saved).
 */
public class EventButtonItem {
    /**
     * show, timeStamp and index stay as the server's strings; nothing here parses them.
     */
    public String show;
    public String timeStamp;
    public String link;
    public String index;
    public String imageLink;
    public String imageReddotLink;
    public boolean isFirst;
    /**
     * Shows imageReddotLink instead of imageLink.
     */
    public boolean isReddot;
    /**
     * These two are read only from the main item.
     */
    public int leftMargin;
    public int topMargin;
}
