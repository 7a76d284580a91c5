/*
 * Defines the runOracleScript change, which turns a script into exactly one
 * RunOracleScriptStatement whose source is the script's text. The script can be given inline as
 * sqlText or as a file named by path. generateStatements reads that file through the current
 * Liquibase scope's resource accessor. It passes the relativeToChangelogFile flag on to the
 * statement unchanged.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import liquibase.Scope;
import liquibase.change.ChangeMetaData;
import liquibase.change.ChangeParameterMetaData;
import liquibase.change.DatabaseChange;
import liquibase.change.DatabaseChangeProperty;
import liquibase.database.Database;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.resource.Resource;
import liquibase.resource.ResourceAccessor;
import liquibase.serializer.LiquibaseSerializable.SerializationType;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOracleScriptStatement;

/**
 * runOracleScript: a script given inline as the element's text, or in the file named by path,
 * read from the changelog's folder when relativeToChangelogFile is true.
 */
@DatabaseChange(name = "runOracleScript", description = "Runs a script through the script engine",
        priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RunOracleScriptChange extends AbstractOracleChange {

    private String sqlText;
    private String path;
    /**
     * Kept as text and compared to "true" ignoring case. Null or any other value means path is
     * looked up from the accessor's roots.
     */
    private String relativeToChangelogFile;

    /**
     * DIRECT_VALUE serializes the script as the element's body rather than as an attribute. It is
     * required for no database, because path can supply the script instead.
     */
    @DatabaseChangeProperty(serializationType = SerializationType.DIRECT_VALUE,
            requiredForDatabase = ChangeParameterMetaData.NONE)
    public String getSqlText() {
        return sqlText;
    }

    public void setSqlText(String sqlText) {
        this.sqlText = sqlText;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRelativeToChangelogFile() {
        return relativeToChangelogFile;
    }

    public void setRelativeToChangelogFile(String relativeToChangelogFile) {
        this.relativeToChangelogFile = relativeToChangelogFile;
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        String script = sqlText;
        // A set path wins: the file's text replaces any inline sqlText. Without a path, the inline
        // text is used even when it is null.
        if (path != null) {
            ResourceAccessor accessor = Scope.getCurrentScope().getResourceAccessor();
            try {
                // With the flag on, path resolves beside the changeset's file. For example, a
                // changelog at db/main.xml with path proc.sql reads db/proc.sql.
                Resource resource = "true".equalsIgnoreCase(relativeToChangelogFile)
                        ? accessor.getExisting(getChangeSet().getFilePath()).resolveSibling(path)
                        : accessor.getExisting(path);
                try (InputStream in = resource.openInputStream()) {
                    // Decodes the file as UTF-8 whatever the platform default is.
                    script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                // Any IOException from locating or reading the file is rethrown unchecked, because
                // generateStatements declares no checked exceptions.
                throw new UnexpectedLiquibaseException(e);
            }
        }
        return new SqlStatement[] { new RunOracleScriptStatement(this, script, relativeToChangelogFile) };
    }

    @Override
    public String getConfirmationMessage() {
        return "Script run";
    }
}
