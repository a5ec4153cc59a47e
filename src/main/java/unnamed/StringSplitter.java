/*
 * Splits a string at each delimiter and trims each piece, skipping zero-length stretches such as
 * those between adjacent delimiters; "a, b,,c" split on "," gives "a", "b", "c".
 */
package unnamed;

import java.util.Vector;

public final class StringSplitter {
    static public Vector split(String s, String delim) {
        Vector v = new Vector();
        int index = 0;
        int last = 0;
        while (index != -1) {
            index = s.indexOf(delim, last);
            int curr = -1;
            if (index == -1) {
                curr = s.length();
            }
            else {
                curr = index;
            }
            if (curr != last) {
                v.addElement(s.substring(last, curr).trim());
            }
            last = index + delim.length();
        }

        return v;
    }
}
