/*
 * Callbacks that receive a response's method and headers, plain messages and error messages.
 */
package unnamed;

import java.util.Hashtable;

public interface ResponseHandler {
    public void handleResponse(String httpMethod, Hashtable headers);

    public void handleMessage(String message);

    public void handleError(String message);
}
