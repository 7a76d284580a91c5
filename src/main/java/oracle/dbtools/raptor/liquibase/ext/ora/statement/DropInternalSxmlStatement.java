/*
 * An AbstractOracleStatement subclass with no state of its own; it has the default constructor
 * only.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class DropInternalSxmlStatement extends AbstractOracleStatement {
}
