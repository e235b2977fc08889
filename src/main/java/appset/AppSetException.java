/*
 * Checked exception that carries only a message, with no cause or status code.
 */
package appset;

final class AppSetException extends Exception {

    public AppSetException(String message) {
        super(message);
    }
}
