/*
 * Records and reads Liquibase changeset actions in a companion table named after the changelog
 * table, using JDBC on the connection beneath Liquibase's Database. A failure is inserted with the
 * root error message, and the table is created first when the check in the Liquibase schema finds
 * it missing. The prior SXML is read back by id, author and file through a query from the shared
 * XML query set.
 */
package oracle.dbtools.raptor.liquibase.actionlogging;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;

import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;

/**
 * The action log table, named after the changelog table with _ACTIONS appended: one row per
 * logged action of a changeset, with the object's prior state as SXML.
 */
public class ActionLogTableManager {

    private final Database database;
    private final Connection conn;

    public ActionLogTableManager(Database database) {
        this.database = database;
        // The Database must hold a JdbcConnection; any other connection type fails this cast.
        this.conn = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
    }

    private String getTableName() {
        // For example, DATABASECHANGELOG gives DATABASECHANGELOG_ACTIONS.
        return database.getDatabaseChangeLogTableName() + "_ACTIONS";
    }

    /**
     * The SXML logged for the changeset, or null when there is none.
     */
    public String getActionFromActionLog(String id, String author, String file) throws IOException, SQLException {
        // The placeholder takes the changelog table name, and the three parameters are bound as
        // id, author and file, in that order.
        String sql = QueryUtils.getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql()
                .replace("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, id);
            stmt.setString(2, author);
            stmt.setString(3, file);
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first row is read; no row or a SQL null gives null.
                Clob sxml = rs.next() ? rs.getClob(1) : null;
                return sxml == null ? null : LiquibaseStringUtils.clobToString(sxml);
            }
        }
    }

    /**
     * Logs a failed changeset with its error, creating the table on first use.
     */
    public void logFailure(ChangeSet changeSet, Exception error) throws SQLException {
        // The existence check runs on every call, so each failure costs a lookup before the
        // insert.
        if (!QueryUtils.doesObjectExist(conn, getTableName(), "TABLE", LbUtils.getLiquibaseSchema(database))) {
            try (PreparedStatement stmt = conn.prepareStatement("create table " + getTableName()
                    + " (id varchar2(255), author varchar2(255), filename varchar2(255), status varchar2(10),"
                    + " error_message varchar2(4000), sxml clob, logged timestamp)")) {
                stmt.execute();
            }
        }
        // The sxml column stays null for failures, and the time comes from the database clock.
        try (PreparedStatement stmt = conn.prepareStatement("insert into " + getTableName()
                + " (id, author, filename, status, error_message, logged) values (?, ?, ?, ?, ?, current_timestamp)")) {
            stmt.setString(1, changeSet.getId());
            stmt.setString(2, changeSet.getAuthor());
            stmt.setString(3, changeSet.getFilePath());
            stmt.setString(4, "FAILED");
            stmt.setString(5, LbUtils.getRoot(error).getMessage());
            stmt.execute();
        }
    }
}
