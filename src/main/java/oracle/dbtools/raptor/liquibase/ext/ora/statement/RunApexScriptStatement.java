/*
 * AbstractOracleStatement subclass with no members; only its default constructor is available.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class RunApexScriptStatement extends AbstractOracleStatement {
}
