package oracle.dbtools.raptor.liquibase.ext.ora.statement;

/**
 * A statement that creates PL/SQL, undone from the object's prior source.
 */
public abstract class AbstractCommonPlSqlStatement extends AbstractOracleStatement {
}
