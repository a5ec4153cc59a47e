/*
 * Exception carrying only a message string, which it passes to its superclass constructor.
 */
package unnamed;

public final class TextMessage extends BaseException {

    public TextMessage(String message) {
        super(message);
    }
}
