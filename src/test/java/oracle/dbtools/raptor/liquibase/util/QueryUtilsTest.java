package oracle.dbtools.raptor.liquibase.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import liquibase.database.jvm.JdbcConnection;
import liquibase.database.core.H2Database;
import liquibase.exception.DatabaseException;

import oracle.dbtools.db.StandInServer;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

class QueryUtilsTest {
	private static Connection conn;

	@BeforeAll
	static void open() throws Exception {
		conn = StandInServer.connect("jdbc:h2:mem:queryutils");
		// The table is shared by every test. The expected count of 0 updated rows holds only while
		// tasks is still empty, before the insert test adds a row.
		conn.createStatement().execute("create table tasks (id number, done varchar2(1))");
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.setBaseConnection(conn);
		// The context is static in LbUtils, so it stays set for the whole class and beyond it.
		LbUtils.setContext(ctx);
	}

	@AfterAll
	static void close() throws SQLException {
		conn.close();
	}

	@Test
	void dictionaryQueriesAnswerOnTheServer() throws Exception {
		assertTrue(QueryUtils.doesObjectExist(conn, "TASKS", "TABLE", "PUBLIC"));
		assertFalse(QueryUtils.doesObjectExist(conn, "TASKS", "VIEW", "PUBLIC"));
		// H2's default user is SA.
		assertEquals("SA", QueryUtils.getUser(conn));
		H2Database database = new H2Database();
		database.setConnection(new JdbcConnection(conn));
		// Goes through a Liquibase H2Database wrapping the same connection; the scheduler lookup
		// answers TABLE for tasks.
		assertEquals("TABLE", QueryUtils.getSchedulerObjectType("TASKS", database));
		assertEquals(0, QueryUtils.updateTable("update tasks set done = 'Y'", database));
		assertNull(QueryUtils.getXmlFromActionsLog(conn, null, database));
	}

	@Test
	void setDDLParameterRethrowsTheServersError() {
		// The server's SQLException reaches the caller unwrapped.
		assertThrows(SQLException.class, () -> QueryUtils.setDDLParameter(conn, "SQLTERMINATOR", "ON"));
	}

	@Test
	void runSqlReturnResultGivesFeedbackAndThrowsTheFailure() throws Exception {
		// Empty SQL returns a fixed message instead of running anything.
		assertEquals("No SQL to execute", QueryUtils.runSqlReturnResult("", conn, false));
		assertTrue(QueryUtils.runSqlReturnResult("insert into tasks values (1, 'N');", conn, false).contains("1 row inserted."));
		DatabaseException e = assertThrows(DatabaseException.class,
				() -> QueryUtils.runSqlReturnResult("insert into nosuch values (1);", conn, false));
		// The failure arrives as a Liquibase DatabaseException whose message names the missing
		// table in upper case.
		assertTrue(e.getMessage().contains("NOSUCH"));
	}
}
