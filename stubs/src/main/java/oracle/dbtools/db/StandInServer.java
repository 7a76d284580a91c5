// Stand-in for the database server: an Oracle-mode H2 database. Its URL is the system property
// backend.db.url (default: the file backend-db in the working folder). On first use it runs
// standin.sql beside this class, which creates the dictionary views, tables and functions that the
// project's queries read. Its connections take the Oracle outer join (+) of two tables that H2
// lacks, written as a left join. Its AWR functions create snapshots of a few statistics and compute
// reports from them.
package oracle.dbtools.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

public class StandInServer {
    public static final String URL_PROPERTY = "backend.db.url";

    public static Connection connect() throws SQLException {
        return connect(System.getProperty(URL_PROPERTY, "jdbc:h2:./backend-db"));
    }

    public static Connection connect(String url) throws SQLException {
        return connect(url, "SA", "");
    }

    public static Connection connect(String url, String user, String password) throws SQLException {
        Connection conn = DriverManager.getConnection(url + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH", user, password);
        try (Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("select count(*) from information_schema.schemata where schema_name = 'SYS'")) {
                rs.next();
                if (rs.getInt(1) == 0) {
                    st.execute("runscript from 'classpath:/oracle/dbtools/db/standin.sql'");
                }
            }
            st.execute("set schema_search_path public, sys");
        }
        return (Connection) Proxy.newProxyInstance(StandInServer.class.getClassLoader(), new Class<?>[] { Connection.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("prepareStatement") && args[0] instanceof String) {
                        args[0] = outerJoin((String) args[0]);
                    }
                    try {
                        return method.invoke(conn, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /**
     * "from A a, B b where ... and a.x(+) = b.y" becomes "from B b left join A a on a.x = b.y where ...".
     */
    static String outerJoin(String sql) {
        Matcher join = Pattern.compile("(?i)\\s+and\\s+((\\w+)\\.\\w+)\\(\\+\\)\\s*=\\s*(\\w+\\.\\w+)").matcher(sql);
        List<String> on = new ArrayList<>();
        String optional = null;
        while (join.find()) {
            on.add(join.group(1) + " = " + join.group(3));
            optional = join.group(2);
        }
        if (optional == null) {
            return sql;
        }
        Matcher from = Pattern.compile("(?i)from\\s+(\\S+)\\s+(\\w+)\\s*,\\s*(\\S+)\\s+(\\w+)").matcher(sql);
        if (!from.find()) {
            return sql;
        }
        boolean firstOptional = from.group(2).equalsIgnoreCase(optional);
        String tables = "from " + (firstOptional ? from.group(3) + " " + from.group(4) : from.group(1) + " " + from.group(2))
                + " left join " + (firstOptional ? from.group(1) + " " + from.group(2) : from.group(3) + " " + from.group(4))
                + " on " + String.join(" and ", on) + " ";
        return join.replaceAll("").replace(from.group(), tables);
    }

    /** dbms_workload_repository.create_snapshot(): a snapshot at the default flush level. */
    public static int createSnapshot(Connection conn) throws SQLException {
        return createSnapshot(conn, "BESTFIT");
    }

    /** Records a snapshot and its statistics; its interval starts where the last one ended. */
    public static int createSnapshot(Connection conn, String flushLevel) throws SQLException {
        if (!List.of("BESTFIT", "LITE", "TYPICAL", "ALL").contains(flushLevel.toUpperCase(Locale.ROOT))) {
            throw new SQLException("Invalid flush level: " + flushLevel);
        }
        int id;
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("select coalesce(max(snap_id), 0) + 1 from sys.dba_hist_snapshot")) {
            rs.next();
            id = rs.getInt(1);
        }
        try (PreparedStatement snapshot = conn.prepareStatement("insert into sys.dba_hist_snapshot select ?, dbid, 1,"
                + " coalesce((select max(end_interval_time) from sys.dba_hist_snapshot), current_timestamp),"
                + " current_timestamp, ? from sys.v$database");
                PreparedStatement stats = conn.prepareStatement("insert into sys.dba_hist_sysstat"
                + " select ?, n, v from (select 'user tables' n, count(*) v from sys.all_tables"
                + " union all select 'user rows', coalesce(sum(row_count_estimate), 0) from information_schema.tables"
                + " where table_type = 'BASE TABLE' and table_schema not in ('INFORMATION_SCHEMA', 'SYS')"
                + " union all select 'sessions', count(*) from information_schema.sessions)")) {
            snapshot.setInt(1, id);
            snapshot.setString(2, flushLevel.toUpperCase(Locale.ROOT));
            snapshot.executeUpdate();
            stats.setInt(1, id);
            stats.executeUpdate();
        }
        return id;
    }

    public static ResultSet awrReportHtml(Connection conn, long dbid, long instance, long beginId, long endId) throws SQLException {
        return report(conn, beginId, endId, true);
    }

    public static ResultSet awrReportText(Connection conn, long dbid, long instance, long beginId, long endId) throws SQLException {
        return report(conn, beginId, endId, false);
    }

    /** One OUTPUT row per line: the interval and each statistic at both snapshots with its change. */
    private static ResultSet report(Connection conn, long beginId, long endId, boolean html) throws SQLException {
        SimpleResultSet res = new SimpleResultSet();
        res.addColumn("OUTPUT", Types.VARCHAR, 4000, 0);
        if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
            return res;
        }
        List<String> lines = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement("select (select instance_name from sys.v$instance), count(*),"
                + " min(begin_interval_time), max(end_interval_time) from sys.dba_hist_snapshot where snap_id between ? and ?")) {
            ps.setLong(1, beginId);
            ps.setLong(2, endId);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                lines.add("AWR report for instance " + rs.getString(1) + ", snapshots " + beginId + " to " + endId);
                lines.add("Snapshots in the interval: " + rs.getInt(2));
                lines.add("Begin: " + rs.getTimestamp(3) + "  End: " + rs.getTimestamp(4));
            }
        }
        String format = html ? "<tr><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>" : "%-20s %15s %15s %15s";
        lines.add(String.format(format, "Statistic", "Begin", "End", "Delta"));
        try (PreparedStatement ps = conn.prepareStatement("select b.stat_name, b.\"VALUE\", e.\"VALUE\", e.\"VALUE\" - b.\"VALUE\""
                + " from sys.dba_hist_sysstat b join sys.dba_hist_sysstat e on e.stat_name = b.stat_name"
                + " where b.snap_id = ? and e.snap_id = ? order by b.stat_name")) {
            ps.setLong(1, beginId);
            ps.setLong(2, endId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    lines.add(String.format(format, rs.getString(1), rs.getLong(2), rs.getLong(3), rs.getLong(4)));
                }
            }
        }
        if (html) {
            lines.set(0, "<html><head><title>" + lines.get(0) + "</title></head><body><h1>" + lines.get(0) + "</h1>");
            lines.set(1, "<p>" + lines.get(1) + "</p>");
            lines.set(2, "<p>" + lines.get(2) + "</p><table>");
            lines.add("</table></body></html>");
        }
        for (String line : lines) {
            res.addRow(line);
        }
        return res;
    }
}
