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

    public abstract boolean setVolume(int i);

    public abstract void handlePointer(int i, int i2);

    public abstract void handleKey(int i, int i2);

    public abstract void setMessage(String str);

    public final boolean isFocusable() {
        return false;
    }

    public final boolean isScrollable() {
        return false;
    }

    public Player2(AppContext appContext, EventListener eventListener) {
        this.context = appContext;
        this.listener = eventListener;
    }

    public void setEnabled(boolean flag) {
        this.adEnabled = flag;
    }

    public void setInfo(String caption2, String subCaption2) {
        this.primaryInfo = caption2;
        this.secondaryInfo = subCaption2;
    }

    public void setDetails(String hint2, String subHint2) {
        this.primaryDetail = hint2;
        this.secondaryDetail = subHint2;
        this.secondaryInfo = "";
        this.primaryInfo = "";
    }

    public void onVisibilityChanged(boolean visible) {
    }
}
