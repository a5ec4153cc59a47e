package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Player2 implements PageDisplay {
    public EventListener listener;
    public AppContext screen;
    public String caption = "";
    public String subCaption = "";
    public String hint = "";
    public String subHint = "";
    public boolean enabled = false;

    public abstract void draw(Graphics graphics);

    public abstract boolean handleKey(int i);

    public abstract void setPosition(int i, int i2);

    public abstract void setSize(int i, int i2);

    public abstract void setText(String str);

    public final boolean isFocusable() {
        return false;
    }

    public final boolean isScrollable() {
        return false;
    }

    public Player2(AppContext appContext, EventListener eventListener) {
        this.screen = appContext;
        this.listener = eventListener;
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public void setCaption(String caption2, String subCaption2) {
        this.caption = caption2;
        this.subCaption = subCaption2;
    }

    public void setHint(String hint2, String subHint2) {
        this.hint = hint2;
        this.subHint = subHint2;
        this.subCaption = "";
        this.caption = "";
    }
}
