package oracle.dbtools.jdv.dbimport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.PropertiesObject;

/**
 * The base of the JSON duality view handlers: what they read of the session and the database.
 */
public abstract class MOHJDVHandler {

	private final DBMExtractionHandlerJDV dbmeHandler;

	public MOHJDVHandler(DBMExtractionHandlerJDV dbmeHandler) {
		this.dbmeHandler = dbmeHandler;
	}

	/**
	 * The model objects of the selected objects that this handler reads.
	 */
	public abstract List<PropertiesObject> generate(Connection conn, List<DBObject> selectedObjects) throws SQLException;

	/**
	 * True when the session has the DBA role, so the DBA_ dictionary views can be read.
	 */
	public boolean isDBA(Connection conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("select count(*) from session_roles where role = ?")) {
			ps.setString(1, "DBA");
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}

	public double getDBVersion() {
		return dbmeHandler.getDBVersion();
	}
}
