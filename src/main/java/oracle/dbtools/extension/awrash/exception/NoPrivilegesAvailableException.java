package oracle.dbtools.extension.awrash.exception;

/**
 * The user lacks the privileges that an AWR command needs.
 */
public class NoPrivilegesAvailableException extends Exception {

    public NoPrivilegesAvailableException(String message) {
        super(message);
    }
}
