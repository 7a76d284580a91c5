// Stand-in for the database server: an Oracle-mode H2 database. Its URL is the system property
// backend.db.url (default: the file backend-db in the working folder). On first use it runs
// standin.sql beside this class, which creates the dictionary views, tables and functions that the
// project's queries read.
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class StandInServer {
    public static final String URL_PROPERTY = "backend.db.url";

    public static Connection connect() throws SQLException {
        return connect(System.getProperty(URL_PROPERTY, "jdbc:h2:./backend-db"));
    }

    public static Connection connect(String url) throws SQLException {
        Connection conn = DriverManager.getConnection(url + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH", "SA", "");
        try (Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("select count(*) from information_schema.schemata where schema_name = 'SYS'")) {
                rs.next();
                if (rs.getInt(1) == 0) {
                    st.execute("runscript from 'classpath:/oracle/dbtools/db/standin.sql'");
                }
            }
            st.execute("set schema_search_path public, sys");
        }
        return conn;
    }
}
