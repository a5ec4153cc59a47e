/*
 * Wraps a byte array with a length stored apart from the array's size; matches returns false for
 * every argument.
 */
package unnamed;

public final class AudioChunk implements Playable {
    public int length;
    public byte[] data;

    public AudioChunk(byte[] data, int dataLength) {
        this.length = dataLength;
        this.data = data;
    }

    public final int getLength() {
        return this.length;
    }

    public final boolean matches(Playable that) {
        return false;
    }
}
