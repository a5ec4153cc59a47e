/*
 * Something that has a length and can be compared with another Playable through matches.
 */
package unnamed;

public interface Playable {
    int getLength();

    boolean matches(Playable playable);
}
