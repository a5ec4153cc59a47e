/*
 * Holds a header table and an ordered list of Attribute parts. addText appends a part with no name
 * and kind 1. toString prints the id header, the part count, the headers and each part's fields in
 * index order.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DataContainer {
    private Hashtable headers;
    private Vector parts;

    public DataContainer() {
        this.headers = new Hashtable();
        this.parts = new Vector();
    }

    public final void addText(String text) {
        addPart(new Attribute(null, (byte) 1, text));
    }

    private void addPart(Attribute part) {
        this.parts.addElement(part);
    }

    /**
     * Valid indexes run from 0 to getPartCount() - 1; any other index makes Vector.elementAt
     * throw.
     */
    public final Attribute getPart(int index) throws ArrayIndexOutOfBoundsException {
        return (Attribute) this.parts.elementAt(index);
    }

    public final int getPartCount() {
        return this.parts.size();
    }

    /**
     * Gives null when the "vip.id" header is absent, and toString then prints "id=null".
     */
    private String getId() {
        return (String) this.headers.get("vip.id");
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[id=" + getId());
        sb.append(" count=" + getPartCount());
        sb.append(" header=" + this.headers);
        for (int i = 0; i < getPartCount(); i++) {
            Attribute part = getPart(i);
            sb.append(" " + i + "=");
            sb.append("[mime=" + part.name);
            sb.append(" type=" + part.kind);
            sb.append(" id=" + part.label);
            sb.append(" item=" + part.value + "]");
        }
        sb.append("]");
        return sb.toString();
    }
}
