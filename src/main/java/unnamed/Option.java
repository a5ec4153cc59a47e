/*
 * Holds one list choice as a public label string paired with a value string.
 */
package unnamed;

/**
 * List option
 */
public final class Option
{
    public String label;
    public String value;
}
