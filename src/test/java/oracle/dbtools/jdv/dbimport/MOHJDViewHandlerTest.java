package oracle.dbtools.jdv.dbimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import oracle.dbtools.db.StandInServer;
import oracle.dbtools.jdv.ddl.GqlGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;

class MOHJDViewHandlerTest {
	/**
	 * Numbers the databases so each setUp call starts from a fresh in-memory copy.
	 */
	private static int databases;

	/** A database with the example's setup script run, then the extra statements. */
	private static Connection setUp(String... extra) throws Exception {
		Connection conn = StandInServer.connect("jdbc:h2:mem:jdv" + databases++);
		// Extras are joined by ";\n" and given a final ";". For example, setUp("a", "b") appends
		// "\na;\nb;", and with no extras only ";" is added.
		ScriptExecutor setup = new ScriptExecutor(Files.readString(Path.of("examples/data/jdv/setup.sql"))
				+ "\n" + String.join(";\n", extra) + ";", conn);
		// Discards the setup script's feedback so it does not clutter test output.
		setup.setOut(OutputStream.nullOutputStream());
		setup.run();
		return conn;
	}

	private static String ddl(Connection conn) throws Exception {
		MOHJDViewHandler handler = new MOHJDViewHandler(new DBMExtractionHandlerJDV(conn));
		// Builds the view's JSON through the handler and renders it as DDL; both DDL tests compare
		// this result.
		return GqlGenerator.getViewDefinition(handler.getJDVView(conn, "PUBLIC", "DEPT_DV").toJSONString(false), true, true);
	}

	@Test
	void viewIsReadWithItsUsedTablesAndGivesItsDDL() throws Exception {
		try (Connection conn = setUp()) {
			MOHJDViewHandler handler = new MOHJDViewHandler(new DBMExtractionHandlerJDV(conn));
			JsonObject json = Json.createReader(new StringReader(
					handler.getJDVViewAndUsedTablesDetails(conn, "PUBLIC", "DEPT_DV"))).readObject();
			// Sorting makes the check independent of the order in which used tables are returned.
			assertEquals(List.of("DEPT", "EMP", "LOCATIONS"), json.getJsonArray("usedTables").stream()
					.map(t -> t.asJsonObject().getString("name")).sorted().toList());
			// Index 4 is the employees table, after deptno, dname, the nested details and the
			// location link. Inside it, index 1 is ENAME, after EMPNO.
			JsonObject emp = json.getJsonObject("view").getJsonObject("definition").getJsonArray("elements")
					.getJsonObject(4);
			assertEquals("EMP", emp.getString("TABLE_NAME"));
			assertEquals("ENAME", emp.getJsonArray("elements").getJsonObject(1).getString("COLUMN_NAME"));
			assertFalse(json.getJsonObject("view").containsKey("JSON_SCHEMA"));
			// The raw used-tables JSON must list DEPT first, unlike the sorted check above.
			assertTrue(handler.getUsedTablesJSON(conn, "PUBLIC", "DEPT_DV").startsWith("{\"usedTables\":[{\"name\":\"DEPT\""));
			// The table comment on DEPT_DV from the setup script becomes the trailing COMMENT
			// statement after the view's terminating ";".
			assertEquals("CREATE OR REPLACE FORCE EDITIONABLE JSON RELATIONAL DUALITY VIEW \"PUBLIC\".dept_dv\n AS \n"
					+ "\"PUBLIC\".dept @insert @update {\n"
					+ "  _id : deptno @noupdate\n"
					+ "  name : dname\n"
					+ "  details : dept @nest {\n"
					+ "    budget : budget @nocheck\n"
					+ "  }\n"
					+ "  location : \"PUBLIC\".locations\n"
					+ "       @link (from : [LOC_ID]) {\n"
					+ "    locId : loc_id\n"
					+ "    city : city\n"
					+ "  }\n"
					+ "  employees : \"PUBLIC\".emp @insert @update @delete\n"
					+ "    @where (sql: \"sal > 1000\")\n"
					+ "       @link (to : [DEPTNO]) {\n"
					+ "    empNo : empno @noupdate\n"
					+ "    name : ename\n"
					+ "    salary : sal\n"
					+ "  }\n"
					+ "}\n;\n\n"
					+ "COMMENT ON TABLE \"PUBLIC\".dept_dv IS 'Departments as JSON';", ddl(conn));
		}
	}

	@Test
	void missingAndInvalidViewsGiveNoneAndAnError() throws Exception {
		try (Connection conn = setUp()) {
			MOHJDViewHandler handler = new MOHJDViewHandler(new DBMExtractionHandlerJDV(conn));
			// A missing view gives null from getJDVView and "{}" from the details call, while an
			// invalid view throws IllegalStateException with a fixed message.
			assertNull(handler.getJDVView(conn, "PUBLIC", "NOPE"));
			assertEquals("{}", handler.getJDVViewAndUsedTablesDetails(conn, "PUBLIC", "NOPE"));
			assertEquals("Error - View is invalid and details are not available",
					assertThrows(IllegalStateException.class, () -> handler.getJDVView(conn, "PUBLIC", "BROKEN_DV")).getMessage());
		}
	}

	@Test
	void innerJoinUnnestsAndOlderServersLoseTheWhereClause() throws Exception {
		// The first extra turns the location link into an inner join. The second reports a 21.3
		// server through v$instance. The third empties the table comment.
		try (Connection conn = setUp("update sys.dba_json_duality_view_links set join_type = 'inner' where key_name = 'location'",
				"create or replace view sys.v$instance as select 'jdv' instance_name, 1 instance_number, '21.3.0.0.0' version from dual",
				"comment on table dept_dv is ''")) {
			String ddl = ddl(conn);
			// The inner join drops the "location :" key and the schema, and adds @unnest; the link
			// clause stays.
			assertTrue(ddl.contains("  locations @unnest\n       @link (from : [LOC_ID]) {"), ddl);
			// With the 21.3 version the employees @where clause is omitted, and the empty comment
			// produces no COMMENT statement.
			assertFalse(ddl.contains("@where"));
			assertFalse(ddl.contains("COMMENT"));
		}
	}
}
