/*
 * Runs AWR operations against one connection: creating snapshots, listing them, and writing a
 * report between two snapshots to a file. Every SQL text is looked up by name through QueryUtils
 * for the connection and run through the DBUtil kept for it. Each public operation first checks
 * privileges with a query, then validates input, then runs its main query. Problems found before
 * output starts are thrown, while failures during output are printed to the context.
 */
package oracle.dbtools.extension.awrash.core;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.SQLPLUSCmdFormatter;
import oracle.dbtools.extension.awrash.command.AWRMessages;
import oracle.dbtools.extension.awrash.command.Mode;
import oracle.dbtools.extension.awrash.exception.CanNotListSnapShotException;
import oracle.dbtools.extension.awrash.exception.NoPrivilegesAvailableException;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class AWREngine {

    private final ScriptRunnerContext ctx;
    private final Connection conn;
    private final DBUtil dbUtil;

    public AWREngine(ScriptRunnerContext ctx, Connection conn) {
        this.ctx = ctx;
        this.conn = conn;
        this.dbUtil = DBUtil.getInstance(conn);
    }

    public void createReport(String beginSnapId, String endSnapId, Mode mode) throws NoPrivilegesAvailableException, SQLException, IllegalArgumentException {

        if (hasNotAWRPrivileges(dbUtil)) {
            throw new NoPrivilegesAvailableException(AWRMessages.getString("AWR_NO_EXEC_PRIVILEGES"));
        }

        // An id fails if the existence query does not confirm it or if it does not parse as an
        // int, for example "12a"; both cases give the same message naming the id. The existence
        // query runs first, so it also receives non-numeric ids.
        if (snapshotDoesNotExist(beginSnapId) || isNotValidInteger(beginSnapId)) {
            throw new IllegalArgumentException(MessageFormat.format(AWRMessages.getString("AWR_NO_SNAPSHOT_ID"), beginSnapId));
        }

        if (snapshotDoesNotExist(endSnapId) || isNotValidInteger(endSnapId)) {
            throw new IllegalArgumentException(MessageFormat.format(AWRMessages.getString("AWR_NO_SNAPSHOT_ID"), endSnapId));
        }

        // The query name is built from the mode; for example, TEXT gives "getTEXTReport", so each
        // Mode constant needs a matching named query.
        String queryType = "get" + mode.toString() + "Report";
        String sqlQuery = QueryUtils.getXMLQueries().getQuery(queryType, conn).getSql();

        Map<String, String> binds = Map.of("beginSnapId", beginSnapId, "endSnapId", endSnapId);

        try (ResultSet rs = dbUtil.executeOracleQuery(sqlQuery, binds)) {
            // executeOracleQuery signals failure with null, so the cause is taken from the
            // DBUtil's last exception and rethrown as SQLException.
            if (null == rs) {
                throw new SQLException(MessageFormat.format(AWRMessages.getString("AWR_ERROR_GENERATE_REPORT"), mode.toString(), dbUtil.getLastException().getMessage()));
            }
            generateReportFile(rs, beginSnapId, endSnapId, mode);
        }

    }

    /**
     * Only the exact string "valid_id" counts as existing; a null or any other result treats the
     * snapshot as missing.
     */
    private boolean snapshotDoesNotExist(String snapshotId) {
        String sqlQuery = QueryUtils.getXMLQueries().getQuery("snapShotExists", conn).getSql();

        return !"valid_id".equals(dbUtil.executeReturnOneCol(sqlQuery, Map.of("snapId", snapshotId)));
    }

    private boolean isNotValidInteger(String integer) {
        try {
            Integer.valueOf(integer);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private void generateReportFile(ResultSet rs, String beginSnapId, String endSnapId, Mode mode) {
        // Three extra queries supply the instance name and the begin and end interval times,
        // giving a name like awr_<instance>_<begin time>_<end time>.txt in TEXT mode.
        String fileName = String.format("awr_%s_%s_%s.%s", getDbInstanceName(), getSnapBeginIntervalTime(beginSnapId), getSnapEndIntervalTime(endSnapId), getFileExtension(mode));
        String fileFullPath = getReportFileFullPath(fileName);

        try (BufferedWriter awr_file = new BufferedWriter(new FileWriter(fileFullPath))) {
            // Each row's first column becomes one output line, and a null column is written as an
            // empty line so rows and lines stay matched.
            while (rs.next()) {
                String line = rs.getString(1);
                if (null == line) {
                    line = "";
                }
                awr_file.write(line);
                awr_file.write(System.lineSeparator());
            }
            rs.close();
            this.ctx.writeln(MessageFormat.format(AWRMessages.getString("AWR_REPORT_GENERATED"), fileName));
        } catch (IOException | SQLException e) {
            this.ctx.writeln(String.format("Cannot write output file: %s", e.getMessage()));
        }
    }

    private String getDbInstanceName() {
        String sqlQuery = QueryUtils.getXMLQueries().getQuery("getDbInstanceName", this.conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery);
    }

    private String getSnapBeginIntervalTime(String beginSnapId) {
        String sqlQuery = QueryUtils.getXMLQueries().getQuery("getSnapBeginIntervalTime", this.conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery, Map.of("begin_snap_id", beginSnapId));
    }

    private String getSnapEndIntervalTime(String endSnapId) {
        String sqlQuery = QueryUtils.getXMLQueries().getQuery("getSnapEndIntervalTime", this.conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery, Map.of("end_snap_id", endSnapId));
    }

    private String getFileExtension(Mode mode) {
        String extension;
        if (mode == Mode.TEXT) {
            // TEXT lower-cased is "text", and removing every "e" leaves "txt"; any other mode
            // simply becomes lower case.
            extension = mode.toString().toLowerCase().replace("e", "");
        } else {
            extension = mode.toString().toLowerCase();
        }
        return extension;
    }

    private String getReportFileFullPath(String fileName) {
        // The directory is read from the context's _PWD variable and joined to the name with the
        // platform separator.
        String currentDir = (String) ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
        String filePathSep = FileSystems.getDefault().getSeparator();
        return currentDir + filePathSep + fileName;
    }

    public Optional<String> createSnapshot(String flushLevel) throws NoPrivilegesAvailableException {

        if (hasNotAWRPrivileges(dbUtil)) {
            throw new NoPrivilegesAvailableException(AWRMessages.getString("AWR_NO_SELECT_PRIVILEGES"));
        }

        String sqlQuery = QueryUtils.getXMLQueries().getQuery("createSnapShot", conn).getSql();
        String snapId;
        // A blank level, such as "" or spaces, uses the default snapshot query instead of binding
        // FLUSH_LEVEL; a null level would throw here.
        if (flushLevel.isBlank()) {
            snapId = createDefaultSnapshot();
        } else {
            snapId = dbUtil.executeReturnOneCol(sqlQuery, Map.of("FLUSH_LEVEL", flushLevel));
        }

        // A null id from either query becomes an empty Optional for the caller to handle.
        if (null == snapId) {
            return Optional.empty();
        }
        return Optional.of(snapId);
    }

    private String createDefaultSnapshot() {
        String sqlQuery = QueryUtils.getXMLQueries().getQuery("createDefaultSnapShot", conn).getSql();
        return dbUtil.executeReturnOneCol(sqlQuery);
    }

    private boolean hasNotAWRPrivileges(DBUtil dbUtil) {

        String sqlQuery = QueryUtils.getXMLQueries().getQuery("hasAwrPrivileges", conn).getSql();

        // Any non-null result counts as having the privileges; only a null means they are missing.
        return null == dbUtil.executeReturnOneCol(sqlQuery);
    }


    public void listSnapshots() throws CanNotListSnapShotException, NoPrivilegesAvailableException {
        if (!hasSnapshotPrivileges(dbUtil)) {
            throw new NoPrivilegesAvailableException(AWRMessages.getString("AWR_NO_SELECT_PRIVILEGES"));
        }

        String sql = QueryUtils.getXMLQueries().getQuery("listSnapshots", conn).getSql();

        // No binds are passed, and a null result set means the query failed, with the reason taken
        // from the last exception.
        ResultSet rs = dbUtil.executeOracleQuery(sql, null);

        if (null == rs) {
            throw new CanNotListSnapShotException(
                    MessageFormat.format(AWRMessages.getString("AWR_CANT_LIST_SNAPSHOT"), dbUtil.getLastException().getMessage())
            );
        }
        writeResultSet(rs, sql);
    }

    private boolean hasSnapshotPrivileges(DBUtil dbUtil) {
        String sql = QueryUtils.getXMLQueries().getQuery("hasSnapShotPrivileges", conn).getSql();

        String result = dbUtil.executeReturnOneCol(sql);

        // Only the exact result "exists" grants access, unlike the null test used before reports
        // and snapshots.
        return "exists".equals(result);
    }

    private void writeResultSet(ResultSet rs, String sql) {
        // A non-empty header stored under this context property is printed before the results.
        String optionalHeader = (String) ctx.getProperty("script.runner.optional_show_header");
        if (optionalHeader != null && !optionalHeader.isEmpty()) {
            ctx.write(optionalHeader);
        }
        SQLPLUSCmdFormatter rFormat = new SQLPLUSCmdFormatter(ctx);

        // try (rs) closes the result set once formatting finishes, which is why listSnapshots
        // never closes it itself.
        try (rs) {
            rFormat.formatResults(ctx.getOutputStream(), rs, sql);
        } catch (SQLException | IOException e) {
            ctx.writeln(MessageFormat.format(AWRMessages.getString("AWR_ERROR_PRINTING_RESULTS"), e.getMessage()));
        }
    }
}
