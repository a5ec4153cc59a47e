/*
 * Checked exception that carries no message or cause.
 */
package unnamed;

public final class InvalidDataException extends Exception {
    public InvalidDataException() {
    }
}
