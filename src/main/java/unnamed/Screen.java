/*
 * Contract for the host display, through which callers set soft keys, title, panel, dialog and
 * messages and ask for a repaint.
 */
package unnamed;

public interface Screen {
    void setSoftKeys(int leftIndex, int rightIndex);

    void setListener(EventListener eventListener);

    void setDialog(Menu menu);

    void setPanel(PageDisplay pageDisplay);

    void setTitleText(String title);

    void setTitleById(int titleId);

    void showMessage(String message);

    void setAnimating(boolean animating);

    void repaint();
}
