package oracle.dbtools.raptor.liquibase.exception;

/**
 * A failure of the bookkeeping SQL that the lb command runs for itself.
 */
public class InternalSqlException extends Exception {

    public InternalSqlException(String message) {
        super(message);
    }
}
