package oracle.dbtools.raptor.liquibase.ext.ora.statement;

/**
 * Undoes the given statement from the prior state held in its source.
 */
public class RollbackOracleSxmlStatement extends AbstractOracleStatement {

    public RollbackOracleSxmlStatement(AbstractOracleStatement stmt) {
        super(stmt);
    }
}
