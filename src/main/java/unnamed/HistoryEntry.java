/*
 * Boxes an int; hasSameValue compares the unboxed values, so separate Integer objects with equal
 * values match.
 */
package unnamed;

public final class HistoryEntry {
    public Integer value;

    public HistoryEntry(int value) {
        this.value = new Integer(value);
    }

    public final boolean hasSameValue(HistoryEntry that) {
        return this.value.intValue() == that.value.intValue();
    }
}
