/*
 * Callback that receives a source object, an integer event code and an argument.
 */
package unnamed;

public interface EventListener {
    void onEvent(Object source, int event, Object arg);
}
