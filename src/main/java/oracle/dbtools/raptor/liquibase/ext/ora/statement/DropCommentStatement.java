/*
 * Adds nothing to AbstractOracleStatement; it is built through the implicit no-argument
 * constructor.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class DropCommentStatement extends AbstractOracleStatement {
}
