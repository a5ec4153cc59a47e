package unnamed;

import java.util.Vector;

/**
 * Generic value containing a list of options and a title
 *
 */
public final class OptionList
{
    /**
     * Holds Option elements only; getItem casts each one.
     */
    public String title;
    public Vector items = new Vector();

    /**
     * Retrieve the option by the index in the list
     *
     * @param index option index
     * @return requested option or null
     */
    public final Option getItem(int index)
    {
        // An out-of-range index, including -1 for "none", yields null instead of an exception.
        if (index >= 0 && index < items.size())
        {
            return (Option) items.elementAt(index);
        }

        return null;
    }

    /**
     * Append a new option to the list
     *
     * @param option option to append
     */
    public final void addItem(Option option)
    {
        items.addElement(option);
    }

    /**
     * Get number of options in this list
     *
     * @return number of options
     */
    public final int getCount()
    {
        return items.size();
    }
}
