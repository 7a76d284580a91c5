package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

/**
 * A script run by the script engine; its source is the script's text.
 */
public class RunOracleScriptStatement extends AbstractOracleStatement {

    public RunOracleScriptStatement(AbstractOracleChange change, String source, String relativeToChangelogFile) {
        super(change, source, relativeToChangelogFile);
    }
}
