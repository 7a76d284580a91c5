/*
 * Subclass with no members of its own; it inherits all state from AbstractOracleStatement.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class LogOracleSyncStatement extends AbstractOracleStatement {
}
