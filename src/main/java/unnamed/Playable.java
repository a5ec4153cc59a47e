package unnamed;

public interface Playable {
    int getLength();

    boolean matchesSized(Playable playable);
}
