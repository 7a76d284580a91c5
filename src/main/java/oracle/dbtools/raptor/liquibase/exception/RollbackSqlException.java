package oracle.dbtools.raptor.liquibase.exception;

/**
 * A failure while undoing a change.
 */
public class RollbackSqlException extends Exception {

    public RollbackSqlException(String message) {
        super(message);
    }
}
