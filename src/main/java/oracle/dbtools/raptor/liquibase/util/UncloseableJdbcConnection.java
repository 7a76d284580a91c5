package oracle.dbtools.raptor.liquibase.util;

import java.sql.Connection;

import liquibase.database.jvm.JdbcConnection;

/**
 * The host's connection handed to Liquibase: closing the command leaves it open for the host.
 */
public class UncloseableJdbcConnection extends JdbcConnection {

	public UncloseableJdbcConnection(Connection conn) {
		super(conn);
	}

	@Override
	public void close() {
	}
}
