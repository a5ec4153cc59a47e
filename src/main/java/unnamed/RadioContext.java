package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Application context of VR: screen style and texts, the banner property
 */
public final class RadioContext extends AppContext
{
    public RadioContext(MIDlet midlet, Display display, int width, int height,
        int leftSoftKeyCode, int rightSoftKeyCode, boolean nokia)
    {
        super(midlet, display, leftSoftKeyCode, rightSoftKeyCode);
        style = new Settings(width, height);
        // TextItem.metrics is static, so this style applies to every text item, including the
        // marker boxes that TextView paints.
        TextItem.metrics = style;
        textProvider = new Localizer();
    }

    /**
     * Store a property, such as the banner
     */
    public final void feed(String key, Object value)
    {
        setProperty(key, value);
    }

    /**
     * Release the canvas
     */
    public final void release()
    {
        // Only a GameCanvas is stopped, but the canvas reference is cleared either way.
        if (canvas instanceof GameCanvas)
        {
            ((GameCanvas) canvas).stop();
        }
        canvas = null;
    }
}
