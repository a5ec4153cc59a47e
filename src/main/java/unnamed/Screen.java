package unnamed;

public interface Screen {
    void setPosition(int i, int i2);

    void setListener(EventListener eventListener);

    void setItem(Menu menu);

    void addDrawable(PageDisplay pageDisplay);

    void setTitle(String str);

    void setMode(int i);

    void showMessage(String str);

    void setVisible(boolean z);

    void repaint();
}
