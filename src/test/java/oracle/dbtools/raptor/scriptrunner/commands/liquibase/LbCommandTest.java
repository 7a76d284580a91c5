/*
 * Runs the lb command end to end. Each test gets its own in-memory H2 database and a JUnit
 * temporary folder, writes changelogs and scripts into that folder, and issues lb command lines
 * through run(). It then checks the captured output, the rows of colors or the files that were
 * written. The shared changelog helper always starts with a changeSet that creates colors, so each
 * test adds only the changeSets it needs after that one.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.db.StandInServer;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

class LbCommandTest {
    /**
     * Grows by one for each test, so every test connects to a distinct in-memory URL (lb0, lb1,
     * ...) and never sees the colors or changelog tables left by an earlier test.
     */
    private static int databases;

    /**
     * JUnit makes a new folder for each test. open() makes it the script runner's working
     * directory through _PWD, which is what lets the commands name files bare, as in
     * changelog.xml.
     */
    @TempDir
    Path dir;
    private Connection conn;
    private ScriptRunnerContext ctx;
    private ByteArrayOutputStream out;

    @BeforeEach
    void open() throws Exception {
        conn = StandInServer.connect("jdbc:h2:mem:lb" + databases++);
        ctx = new ScriptRunnerContext();
        ctx.setBaseConnection(conn);
        // One connection serves as both base and current connection, so lb changes the same
        // database that names() reads.
        ctx.setCurrentConnection(conn);
        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), dir.toString());
        out = new ByteArrayOutputStream();
        // All command output is collected in out, and run() empties it before each command.
        ctx.setOutputStream(out);
    }

    @AfterEach
    void close() throws SQLException {
        conn.close();
    }

    /**
     * Wraps extra changeSet XML in a changelog whose first changeSet (id 1) creates colors with a
     * number primary key id and a varchar2 name. changelog("") therefore only creates the table,
     * and any extra sets follow it in the order given.
     */
    private static String changelog(String changeSets) {
        return "<databaseChangeLog xmlns='http://www.liquibase.org/xml/ns/dbchangelog'"
                + " xmlns:ext='http://www.liquibase.org/xml/ns/dbchangelog-ext'"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation="
                + "'http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd'>"
                + "<changeSet id='1' author='t'><createTable tableName='colors'>"
                + "<column name='id' type='number'><constraints primaryKey='true'/></column>"
                + "<column name='name' type='varchar2(30)'/></createTable></changeSet>" + changeSets + "</databaseChangeLog>";
    }

    /**
     * Runs one command line on a fresh LbCommand and returns only that command's output, because
     * the buffer is reset first. Commands affect one another through ctx, the database and the
     * temporary folder.
     */
    private String run(String line) {
        out.reset();
        new LbCommand().handle(line, ctx, conn);
        return out.toString();
    }

    /**
     * Reads names ordered by id, so the expected lists follow ids 1, 2, 3 rather than insert
     * order. The query fails if colors was never created.
     */
    private List<String> names() throws SQLException {
        List<String> res = new ArrayList<>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select name from colors order by id")) {
            while (rs.next()) {
                res.add(rs.getString(1));
            }
        }
        return res;
    }

    @Test
    void updateAppliesChangelogThenStatusAndRollbackCount() throws Exception {
        // The script adds ids 2 and 3. changeSet 3 runs it, and that changeSet's rollback deletes
        // every row above id 1.
        Files.writeString(dir.resolve("script.sql"), "insert into colors values (2, 'green');\ninsert into colors values (3, 'blue');\n");
        Files.writeString(dir.resolve("changelog.xml"), changelog(
                "<changeSet id='2' author='t'><sql>insert into colors values (1, 'red')</sql></changeSet>"
                + "<changeSet id='3' author='t'><ext:runOracleScript path='script.sql' relativeToChangelogFile='true'/>"
                + "<rollback>delete from colors where id > 1</rollback></changeSet>"));
        String update = run("lb update -changelog-file changelog.xml");
        // The script's own feedback shows up in the update output.
        assertTrue(update.contains("1 row inserted."), update);
        assertEquals(List.of("red", "green", "blue"), names());
        assertTrue(run("lb status -changelog-file changelog.xml").contains("is up to date"));
        // Rolling back a count of 1 undoes only the last applied changeSet, id 3. Its rollback
        // removes green and blue and leaves red from changeSet 2.
        run("lb rollback-count -count 1 -changelog-file changelog.xml");
        assertEquals(List.of("red"), names());
    }

    @Test
    void dataAndGenerateChangelogWriteChangelogs() throws Exception {
        Files.writeString(dir.resolve("changelog.xml"), changelog(
                "<changeSet id='2' author='t'><sql>insert into colors values (1, 'red')</sql></changeSet>"));
        // Applies the table and the red row first, so that there is both data and schema to
        // export.
        run("lb update -changelog-file changelog.xml");
        // These output paths are absolute, built from dir, unlike the bare names used for input
        // changelogs.
        run("lb data -changelog-file " + dir.resolve("data.xml"));
        run("lb generate-changelog -changelog-file " + dir.resolve("schema.xml"));
        // data.xml must hold the row as an insert but no table creation, while schema.xml holds
        // the table definition.
        assertTrue(Files.readString(dir.resolve("data.xml")).contains("insert"));
        assertFalse(Files.readString(dir.resolve("data.xml")).contains("createTable"));
        assertTrue(Files.readString(dir.resolve("schema.xml")).contains("createTable"));
    }

    @Test
    void debugShowsBothListingsAndVersionPrintsVersion() throws Exception {
        Files.writeString(dir.resolve("changelog.xml"), changelog(""));
        String debug = run("lb update -changelog-file changelog.xml -debug");
        // The exact spacing of each PARAM line is part of the check, so changing the listing's
        // column widths breaks these asserts.
        assertTrue(debug.contains("PARAM   debug                                   true"), debug);
        assertTrue(debug.contains("--------Command Arguments----------"));
        assertTrue(debug.contains("PARAM   REQUIRED changelogFile          changelog.xml"));
        // The version output is compared whole, after trimming, with the VERSION message.
        assertEquals("Version: " + Messages.getString("SQLclVersion.VERSION"), run("lb version").trim());
        // generate-schema with -debug prints the provided-arguments listing but, unlike update, no
        // Command Arguments section.
        String generate = run("lb generate-schema -debug");
        assertTrue(generate.contains("-------Provided Arguments-------"));
        assertFalse(generate.contains("Command Arguments"));
    }

    @Test
    void defaultsFileSuppliesOptionsAndItsParametersAreClearedAtClose() throws Exception {
        Files.writeString(dir.resolve("changelog.xml"), changelog(
                "<changeSet id='2' author='t'><sql>insert into colors values (1, '${tint}')</sql></changeSet>"));
        Files.writeString(dir.resolve("lb.properties"), "changelogFile=changelog.xml\nparameter.tint=yellow\n");
        run("lb update -defaults-file lb.properties");
        assertEquals(List.of("yellow"), names());
        // After the command, the parameter must not remain as a system property.
        assertNull(System.getProperty("tint"));
    }

    @Test
    void searchPathFindsChangelogInAnotherFolder() throws Exception {
        Files.createDirectories(dir.resolve("more"));
        // The changelog exists only under more/, so it can be found only through the search path.
        // Being changelog(""), it creates colors with no rows, hence the empty list.
        Files.writeString(dir.resolve("more/other.xml"), changelog(""));
        run("lb update -changelog-file other.xml -search-path more");
        assertEquals(List.of(), names());
        // The same lookup, but driven by a defaults file. The changeSet is already applied at this
        // point, so the absence of "failed" shows that the file was found.
        Files.writeString(dir.resolve("lb.properties"), "changelogFile=other.xml\nsearchPath=more\noutputDefaultSchema=false\n");
        String fromDefaults = run("lb update -defaults-file lb.properties");
        assertFalse(fromDefaults.contains("failed"), fromDefaults);
        // Without a search path, other.xml is not in dir, so the update reports a failure.
        assertTrue(run("lb update -changelog-file other.xml").contains("failed"));
    }

    @Test
    void failingScriptIsNotRolledBackAndStopsOnlyUnderFailOnError() throws Exception {
        // changeSets 2 and 4 both insert into a table that does not exist, and only 2 is marked
        // failOnError='false'. Expected run: 2 fails and is passed over, 3 inserts red, 4 fails
        // and stops the update, so 5 never adds green.
        Files.writeString(dir.resolve("changelog.xml"), changelog(
                "<changeSet id='2' author='t' failOnError='false'><ext:runOracleScript>insert into nosuch values (1);</ext:runOracleScript></changeSet>"
                + "<changeSet id='3' author='t'><sql>insert into colors values (1, 'red')</sql></changeSet>"
                + "<changeSet id='4' author='t'><ext:runOracleScript>insert into nosuch values (2);</ext:runOracleScript></changeSet>"
                + "<changeSet id='5' author='t'><sql>insert into colors values (2, 'green')</sql></changeSet>"));
        String update = run("lb update -changelog-file changelog.xml");
        assertTrue(update.contains("Unable to rollback Scripts automatically, taking no action."), update);
        assertTrue(update.contains("failonerror set to false, continuing execution"));
        assertTrue(update.contains("lb update failed: "));
        assertEquals(List.of("red"), names());
        // databasechangelog_actions is expected to hold rows for script changeSets 2 and 4 in id
        // order, with 2 marked FAILED. The status of 4 is not checked.
        try (Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("select id, status from databasechangelog_actions order by id")) {
            assertTrue(rs.next());
            assertEquals("2 FAILED", rs.getString(1) + " " + rs.getString(2));
            assertTrue(rs.next());
            assertEquals("4", rs.getString(1));
        }
    }

    @Test
    void unknownCommandsAndOptionsAreReported() {
        // Errors come back as printed text rather than exceptions, and each message is compared
        // whole after trimming.
        assertEquals("Unknown lb command: bogus", run("lb bogus").trim());
        assertEquals("lb update failed: Unknown argument -foo for update", run("lb update -foo x").trim());
        assertEquals("lb status failed: Invalid argument 'changelogFile': missing required argument", run("lb status").trim());
        // lb with no subcommand prints the usage text.
        assertTrue(run("lb").startsWith("Usage: lb <command>"));
    }
}
