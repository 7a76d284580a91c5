package oracle.dbtools.jdv.dbimport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The extraction of JSON duality views from one database: its version, read once.
 */
public class DBMExtractionHandlerJDV {

	private final double dbVersion;

	/**
	 * For example, version 23.5.0.0.0 gives 23.5.
	 */
	public DBMExtractionHandlerJDV(Connection conn) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select version from v$instance")) {
			rs.next();
			String[] parts = rs.getString(1).split("\\.");
			dbVersion = Double.parseDouble(parts[0] + "." + parts[1]);
		}
	}

	public double getDBVersion() {
		return dbVersion;
	}
}
