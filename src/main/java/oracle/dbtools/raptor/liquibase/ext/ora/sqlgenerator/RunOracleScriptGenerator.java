/*
 * Turns a RunOracleScriptStatement into Liquibase SQL. Validation demands a script, and generation
 * hands the whole source over as one unparsed SQL unit instead of splitting it.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.sqlgenerator;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOracleScriptStatement;

/**
 * The script of a runOracleScript change, handed whole to the script engine.
 */
public class RunOracleScriptGenerator extends AbstractSqlGenerator<RunOracleScriptStatement> {

    @Override
    public ValidationErrors validate(RunOracleScriptStatement statement, Database database,
            SqlGeneratorChain<RunOracleScriptStatement> chain) {
        ValidationErrors errors = new ValidationErrors();
        // Flags a null source, for example a change with neither inline text nor a path.
        errors.checkRequiredField("script", statement.getSource());
        return errors;
    }

    @Override
    public Sql[] generateSql(RunOracleScriptStatement statement, Database database,
            SqlGeneratorChain<RunOracleScriptStatement> chain) {
        // Always returns exactly one Sql, holding the entire script.
        return new Sql[] { new UnparsedSql(statement.getSource()) };
    }
}
