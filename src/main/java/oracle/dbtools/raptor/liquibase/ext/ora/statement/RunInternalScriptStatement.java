/*
 * Declares nothing beyond AbstractOracleStatement; its implicit constructor leaves change and
 * source null.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class RunInternalScriptStatement extends AbstractOracleStatement {
}
