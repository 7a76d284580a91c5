package oracle.dbtools.extension.awrash.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.db.StandInServer;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

class AWRCommandTest {
    /**
     * A static counter gives each test its own database name (awr0, awr1, and so on), so snapshot
     * ids always start again at 1.
     */
    private static int databases;

    @TempDir
    Path dir;
    private String url;
    private Connection conn;
    private ScriptRunnerContext ctx;
    private ByteArrayOutputStream out;

    @BeforeEach
    void open() throws Exception {
        url = "jdbc:h2:mem:awr" + databases++;
        conn = StandInServer.connect(url);
        ctx = new ScriptRunnerContext();
        // Makes the temp folder the working folder, which is where the report files land and where
        // the report test lists them.
        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), dir.toString());
        out = new ByteArrayOutputStream();
        ctx.setOutputStream(out);
    }

    @AfterEach
    void close() throws SQLException {
        conn.close();
    }

    @SuppressWarnings("unchecked")
    private String run(String line, Connection connection) {
        // Clears earlier output so each call returns only the text of its own line.
        out.reset();
        ((BiConsumer<ScriptRunnerContext, Connection>) AWRGrammar.createType().parse(line).getValue()).accept(ctx, connection);
        return out.toString().trim();
    }

    @Test
    void snapshotsAreCreatedAndListed() {
        // Without a level the snapshot is listed as BESTFIT. The keyword case does not matter:
        // "typical" is listed as TYPICAL.
        assertEquals("Snapshot 1 created.", run("CREATE SNAPSHOT", conn));
        assertEquals("Snapshot 2 created.", run("create snapshot typical", conn));
        String list = run("list snap", conn);
        // (?s) lets .* cross line breaks. After trimming, the listing must end with snapshot 1's
        // line and then snapshot 2's line, in that order.
        assertTrue(list.matches("(?s).*\n1 .* BESTFIT\n2 .* TYPICAL"), list);
    }

    @Test
    void reportsAreWrittenFromTheSnapshots() throws Exception {
        run("create snapshot", conn);
        // The table is created between the two snapshots, so the html's user-tables row shows 0 at
        // the start and 1 at the end.
        conn.createStatement().execute("create table t (x int)");
        run("create snapshot all", conn);
        String html = run("create html 1 2", conn);
        String text = run("create text 1 2", conn);
        // Sorted by name, the html file is expected first and the text file second. Exactly two
        // files must exist, one per report.
        List<Path> files = Files.list(dir).sorted().toList();
        assertEquals(2, files.size());
        assertEquals("AWR report written to " + files.get(0).getFileName(), html);
        assertEquals("AWR report written to " + files.get(1).getFileName(), text);
        // The text report's name is awr_, then the instance name taken from the database name,
        // then two 14-digit groups, then .txt.
        assertTrue(files.get(1).getFileName().toString().matches("awr_awr\\d+_\\d{14}_\\d{14}\\.txt"));
        assertTrue(Files.readString(files.get(0)).contains("<tr><td>user tables</td><td>0</td><td>1</td><td>1</td></tr>"));
        assertTrue(Files.readAllLines(files.get(1)).get(0).startsWith("AWR report for instance awr"));
    }

    @Test
    void snapshotIdsThatDoNotExistAreRejected() {
        run("create snapshot", conn);
        // Only snapshot 1 exists here, so both the missing id 7 and the non-numeric x are reported
        // as ids that do not exist, not as parse errors.
        assertEquals("Snapshot id 7 does not exist.", run("create html 1 7", conn));
        assertEquals("Snapshot id x does not exist.", run("create text x 1", conn));
    }

    @Test
    void linesOutsideTheGrammarAreRefused() {
        // Grammar errors escape run as IllegalArgumentException. snap is accepted as a keyword in
        // the listing test, but sna is not.
        assertEquals("Unexpected word: bogus",
                assertThrows(IllegalArgumentException.class, () -> run("create bogus", conn)).getMessage());
        assertEquals("Unexpected word: sna",
                assertThrows(IllegalArgumentException.class, () -> run("list sna", conn)).getMessage());
        // A report line needs two snapshot ids; with one, the message echoes the whole line.
        assertEquals("Incomplete command: create html 1",
                assertThrows(IllegalArgumentException.class, () -> run("create html 1", conn)).getMessage());
    }

    @Test
    void usersWithoutPrivilegesGetTheirMessage() throws Exception {
        // SA makes snapshot 1 first, so the report attempt by scott fails on privileges rather
        // than on a missing id.
        conn.createStatement().execute("create user scott password 'tiger'");
        run("create snapshot", conn);
        // A second connection to the same URL sees the same in-memory database, which stays alive
        // while conn is open.
        try (Connection scott = StandInServer.connect(url, "SCOTT", "tiger")) {
            assertEquals(AWRMessages.getString("AWR_NO_SELECT_PRIVILEGES"), run("create snapshot", scott));
            assertEquals(AWRMessages.getString("AWR_NO_SELECT_PRIVILEGES"), run("list snapshots", scott));
            assertEquals(AWRMessages.getString("AWR_NO_EXEC_PRIVILEGES"), run("create html 1 1", scott));
        }
    }
}
