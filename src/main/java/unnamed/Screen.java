package unnamed;

public interface Screen {
    void setSoftKeys(int i, int i2);

    void setListener(EventListener eventListener);

    void setDialog(Menu menu);

    void setPanel(PageDisplay pageDisplay);

    void setTypedText(String str);

    void showMessageById(int i);

    void showMessage(String str);

    void setAnimating(boolean z);

    void repaint();
}
