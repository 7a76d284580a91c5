package oracle.dbtools.raptor.liquibase.ext.ora.statement;

/**
 * Undoes the given statement from the prior state held in its source.
 */
public class RollbackOraclePlSqlStatement extends AbstractOracleStatement {

    public RollbackOraclePlSqlStatement(AbstractOracleStatement stmt) {
        super(stmt);
    }
}
