package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Application context
 */
public class AppContext
{
    // Localization module
    public Localizer textProvider;

    // Value for generic properties
    private Hashtable properties = new Hashtable();

    // Style provider
    public Settings style;

    // Midlet reference
    public Display display;
    public Canvas canvas;
    public MIDlet midlet;

    // Codes of soft keys
    public int leftSoftKeyCode = -6;
    public int rightSoftKeyCode = -7;

    public boolean started = false;

    public AppContext(MIDlet midlet,
        Display display,
        int leftSoftKeyCode,
        int rightSoftKeyCode)
    {
        this.midlet = midlet;
        this.display = display;
        this.leftSoftKeyCode = leftSoftKeyCode;
        this.rightSoftKeyCode = rightSoftKeyCode;
    }

    /**
     * Retrieve a value for a specified property
     *
     * @param key the property name
     * @return the value
     */
    public final Object getProperty(String key)
    {
        // Returns null when the key was never set or was removed.
        return properties.get(key);
    }

    /**
     * Get style provider
     *
     * @return style provider
     */
    public final Settings getStyle()
    {
        // The field is public and assigned directly, so a missing style fails here rather than as
        // a null later.
        if (style == null)
        {
            throw new RuntimeException("style not set in context");
        }

        return style;
    }

    /**
     * Get string provider
     *
     * @return string provider
     */
    public final Localizer getTextProvider()
    {
        if (textProvider == null)
        {
            throw new RuntimeException("text provider not set in context");
        }

        return textProvider;
    }

    /**
     * Set a property
     *
     * @param key   the property name
     * @param value the property value; if <code>null</code>, remove this property
     */
    public final void setProperty(String key, Object value)
    {
        // Hashtable rejects null values, so null is treated as removal instead.
        if (value == null)
        {
            properties.remove(key);
        }
        else
        {
            properties.put(key, value);
        }
    }

    /**
     * Get title text
     *
     * @return empty string unless overridden
     */
    public String getTitle()
    {

        // Subclasses override this to supply a title.
        return "";
    }
}
