/*
 * Memberless AbstractOracleStatement subclass, constructed only with the implicit no-argument
 * constructor.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class LogOracleActionStatement extends AbstractOracleStatement {
}
