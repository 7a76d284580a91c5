/*
 * Hooks Liquibase's change execution so that a changeset that fails is inserted into the action
 * log through a fresh ActionLogTableManager on the same database.
 */
package oracle.dbtools.raptor.liquibase.changelog.visitor;

import java.sql.SQLException;

import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.AbstractChangeExecListener;
import liquibase.database.Database;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * The update command's listener: a failed changeset is recorded in the action log.
 */
public class OracleChangeExecListener extends AbstractChangeExecListener {

    @Override
    public void runFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception exception) {
        // A SQLException while recording is logged and swallowed, so it does not escape the
        // listener.
        try {
            new ActionLogTableManager(database).logFailure(changeSet, exception);
        } catch (SQLException e) {
            LbUtils.log(OracleChangeExecListener.class, e);
        }
    }
}
