package unnamed;

public interface EventListener {
    void onAction(Object obj, int i, Object obj2);
}
