package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Player2 implements PageDisplay {
    public EventListener listener;
    public AppContext context;
    public String primaryInfo = "";
    public String secondaryInfo = "";
    public String primaryDetail = "";
    public String secondaryDetail = "";
    public boolean adEnabled = false;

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

    public Player2(AppContext context, EventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setEnabled(boolean playing) {
        this.adEnabled = playing;
    }

    public void setInfo(String channelName, String title) {
        this.primaryInfo = channelName;
        this.secondaryInfo = title;
    }

    public void setDetails(String quality, String bitrate) {
        this.primaryDetail = quality;
        this.secondaryDetail = bitrate;
        this.secondaryInfo = "";
        this.primaryInfo = "";
    }

    public void onVisibilityChanged(boolean visible) {
    }
}
