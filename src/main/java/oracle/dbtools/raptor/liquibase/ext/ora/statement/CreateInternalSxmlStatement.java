/*
 * Subclass of AbstractOracleStatement that adds no members; only its implicit no-argument
 * constructor exists.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class CreateInternalSxmlStatement extends AbstractOracleStatement {
}
