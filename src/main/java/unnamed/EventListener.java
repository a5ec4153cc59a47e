package unnamed;

public interface EventListener {
    void onEvent(Object obj, int i, Object obj2);
}
