package unnamed;

public interface Screen {
    void setSoftKeys(int leftIndex, int rightIndex);

    void setListener(EventListener eventListener);

    void setDialog(Menu menu);

    void setPanel(PageDisplay pageDisplay);

    void setTypedText(String text);

    void showMessageById(int textId);

    void showMessage(String message);

    void setAnimating(boolean animating);

    void repaint();
}
