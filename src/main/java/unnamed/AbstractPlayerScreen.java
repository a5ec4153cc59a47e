/*
 * Base class for player screens that stores a listener, an app context, four display strings and a
 * playing flag, and leaves painting, input, volume and messages to subclasses. The setters only
 * store values, and the screen always reports itself as neither focusable nor scrollable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AbstractPlayerScreen implements PageDisplay {
    public EventListener listener;
    public AppContext context;
    public String primaryInfo = "";
    public String secondaryInfo = "";
    public String primaryDetail = "";
    public String secondaryDetail = "";
    public boolean playing = false;

    public abstract void paint(Graphics graphics);

    public abstract boolean setVolume(int value);

    public abstract void handlePointer(int x, int y);

    public abstract void handleKey(int keyCode, int action);

    public abstract void setMessage(String text);

    public final boolean isFocusable() {
        return false;
    }

    public final boolean isScrollable() {
        return false;
    }

    public AbstractPlayerScreen(AppContext context, EventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setInfo(String channelName, String title) {
        this.primaryInfo = channelName;
        this.secondaryInfo = title;
    }

    /**
     * Clears both info strings, so details and info are not kept together; calling setInfo
     * afterwards restores the info but leaves the details in place.
     */
    public void setDetails(String quality, String bitrate) {
        this.primaryDetail = quality;
        this.secondaryDetail = bitrate;
        this.secondaryInfo = "";
        this.primaryInfo = "";
    }

    public void onVisibilityChanged(boolean visible) {
    }
}
