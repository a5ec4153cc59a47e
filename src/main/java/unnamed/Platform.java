/*
 * Host application services: opening a URL through platformRequest, destroying the application and
 * getting its Display.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

public interface Platform {
    boolean platformRequest(String url) throws ConnectionNotFoundException;
    void destroyApp(boolean unconditional) throws MIDletStateChangeException;
    Display getDisplay();
}
