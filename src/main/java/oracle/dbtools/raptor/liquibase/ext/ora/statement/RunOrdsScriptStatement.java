/*
 * An empty AbstractOracleStatement subclass, made through the implicit no-argument constructor
 * only.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class RunOrdsScriptStatement extends AbstractOracleStatement {
}
