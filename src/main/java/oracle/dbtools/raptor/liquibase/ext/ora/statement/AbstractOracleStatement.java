package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import liquibase.statement.AbstractSqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

/**
 * A statement of an Oracle change, run by the script engine: the change it belongs to, its source
 * text and whether it runs from the changelog's folder.
 */
public abstract class AbstractOracleStatement extends AbstractSqlStatement {

    private AbstractOracleChange change;
    private String source;
    private String relativeToChangelogFile;

    protected AbstractOracleStatement() {
    }

    protected AbstractOracleStatement(AbstractOracleChange change, String source, String relativeToChangelogFile) {
        this.change = change;
        this.source = source;
        this.relativeToChangelogFile = relativeToChangelogFile;
    }

    /**
     * A statement for the same change and source as the given one.
     */
    protected AbstractOracleStatement(AbstractOracleStatement stmt) {
        this(stmt.change, stmt.source, stmt.relativeToChangelogFile);
    }

    public AbstractOracleChange getChange() {
        return change;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRelativeToChangelogFile() {
        return relativeToChangelogFile;
    }

    public String getId() {
        return change.getChangeSet().getId();
    }

    public String getAuthor() {
        return change.getChangeSet().getAuthor();
    }

    public String getFile() {
        return change.getChangeSet().getFilePath();
    }
}
