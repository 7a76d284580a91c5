package oracle.dbtools.extension.awrash.exception;

/**
 * The snapshot list could not be read.
 */
public class CanNotListSnapShotException extends Exception {

    public CanNotListSnapShotException(String message) {
        super(message);
    }
}
