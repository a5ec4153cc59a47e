package unnamed;

/**
 * Plain holder with public fields; the constructor leaves label null.
 */
public final class Attribute {

    public String name;
    public byte kind;
    public Object value;
    public String label;

    /**
     * Creates an attribute.
     *
     * @param name name of this attribute
     * @param kind kind of it
     * @param value value object, such as a byte array or a String
     */
    public Attribute(String name, byte kind, Object value) {
        this.name = name;
        this.kind = kind;
        this.value = value;
    }
}
