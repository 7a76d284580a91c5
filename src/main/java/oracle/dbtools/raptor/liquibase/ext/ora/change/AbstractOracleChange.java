package oracle.dbtools.raptor.liquibase.ext.ora.change;

import liquibase.change.AbstractChange;

/**
 * A change whose statements the SqlCl executor runs through the script engine.
 */
public abstract class AbstractOracleChange extends AbstractChange {
}
