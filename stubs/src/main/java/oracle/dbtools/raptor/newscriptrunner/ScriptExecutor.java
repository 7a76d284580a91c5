// Stand-in for the script engine: runs a script's statements through JDBC, writes their feedback and
// reports the first failure through the context's sqldev.* properties.
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.db.SQLPLUSCmdFormatter;

public class ScriptExecutor {
    private static final Pattern BLOCK = Pattern.compile(
            "(?is)(declare|begin|create\\s+(or\\s+replace\\s+)?(function|procedure|package|trigger|type)).*");
    private static final Pattern DDL = Pattern.compile("(?is)(create|alter|drop)\\s+(or\\s+replace\\s+)?(\\w+).*");
    private static final Pattern SET = Pattern.compile("(?i)set\\s+(scan|define)\\s+(on|off)");

    private final String script;
    private final Connection conn;
    private ScriptRunnerContext ctx = new ScriptRunnerContext();
    private String directory;
    private OutputStream out = System.out;

    public ScriptExecutor(String script, Connection conn) {
        this.script = script;
        this.conn = conn;
    }

    public void setScriptRunnerContext(ScriptRunnerContext ctx) {
        this.ctx = ctx;
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return ctx;
    }

    /** The folder that relative script paths start from. */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setOut(OutputStream out) {
        this.out = out;
    }

    /** Statements end with ';' at the end of a line, blocks with a line holding only '/'. */
    static List<String> split(String script) {
        List<String> res = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String line : script.split("\\R")) {
            String trimmed = line.trim();
            boolean block = BLOCK.matcher(current.toString().trim()).matches();
            if (trimmed.equals("/")) {
                res.add(current.toString().trim());
                current.setLength(0);
            } else if (current.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("--"))) {
                continue;
            } else if (!block && !BLOCK.matcher(trimmed).matches() && trimmed.endsWith(";")) {
                res.add((current + line.substring(0, line.lastIndexOf(';'))).trim());
                current.setLength(0);
            } else {
                current.append(line).append('\n');
            }
        }
        if (!current.toString().isBlank()) {
            res.add(current.toString().trim());
        }
        res.removeIf(String::isEmpty);
        return res;
    }

    public void run() {
        ctx.putProperty("sqldev.error", false);
        int line = 1;
        for (String sql : split(script)) {
            try {
                Matcher set = SET.matcher(sql);
                // Only SET SCAN and SET DEFINE are handled here, and both turn scan and
                // substitution on or off together; any other SQL*Plus command is sent to JDBC as
                // SQL and fails there, unlike SQLcl, which runs such commands itself.
                if (set.matches()) {
                    boolean on = set.group(2).equalsIgnoreCase("on");
                    ctx.setScanOn(on);
                    ctx.setSubstitutionOn(on);
                    continue;
                }
                try (Statement st = conn.createStatement()) {
                    if (st.execute(sql)) {
                        new SQLPLUSCmdFormatter(ctx).formatResults(out, st.getResultSet(), sql);
                    } else {
                        write(feedback(sql, st.getUpdateCount()));
                    }
                }
            } catch (SQLException e) {
                ctx.putProperty("sqldev.error", true);
                ctx.putProperty("sqldev.last.err.sqlcode", e.getErrorCode());
                ctx.putProperty("sqldev.last.err.message.forsqlcode", e.getMessage());
                Matcher ddl = DDL.matcher(sql);
                ctx.putProperty("sqldev.last.err.type", ddl.matches() ? ddl.group(3).toUpperCase(Locale.ROOT) : null);
                write("Error at statement " + line + ": " + e.getMessage());
                return;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            line++;
        }
    }

    private String feedback(String sql, int count) {
        String verb = sql.split("\\s+")[0].toLowerCase(Locale.ROOT);
        Matcher ddl = DDL.matcher(sql);
        if (BLOCK.matcher(sql).matches() && !ddl.matches()) {
            return "PL/SQL procedure successfully completed.";
        } else if (ddl.matches()) {
            String type = ddl.group(3).toLowerCase(Locale.ROOT);
            return Character.toUpperCase(type.charAt(0)) + type.substring(1) + " " + past(verb);
        } else if (verb.matches("insert|update|delete|merge")) {
            return count + " row" + (count == 1 ? " " : "s ") + past(verb);
        } else if (verb.matches("commit|rollback")) {
            return Character.toUpperCase(verb.charAt(0)) + verb.substring(1) + " complete.";
        }
        return "Statement executed.";
    }

    private static String past(String verb) {
        return verb.equals("drop") ? "dropped." : verb.endsWith("e") ? verb + "d." : verb + "ed.";
    }

    private void write(String text) {
        try {
            out.write((text + System.lineSeparator() + System.lineSeparator()).getBytes(ScriptRunnerContext.getOutputEncoding()));
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
