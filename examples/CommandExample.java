/*
 * Reads standard input line by line and routes each line by its first word over one shared
 * connection and script context: lb goes to LbCommand, the AWR grammar's name goes to an action
 * parsed from the rest of the line, and any other non-blank line goes to the script executor.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Locale;
import java.util.function.BiConsumer;

import oracle.dbtools.db.StandInServer;
import oracle.dbtools.extension.awrash.command.AWRGrammar;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;

/** The host's part for typed commands: each line of standard input is a command or SQL. */
public class CommandExample {
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        Type awr = AWRGrammar.createType();
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.OFF);
        try (Connection conn = StandInServer.connect()) {
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.setBaseConnection(conn);
            ctx.setCurrentConnection(conn);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // A blank line trims to an empty string, which splits into one empty word, so it
                // falls through every branch.
                String word = line.trim().split("\\s+")[0].toLowerCase(Locale.ROOT);
                if (word.equals("lb")) {
                    new LbCommand().handle(line, ctx, conn);
                } else if (word.equalsIgnoreCase(awr.getName())) {
                    // The grammar sees only the text after the command word, and an
                    // IllegalArgumentException is written to the output instead of ending the
                    // loop.
                    try {
                        ((BiConsumer<ScriptRunnerContext, Connection>) awr.parse(line.trim().substring(word.length()))
                                .getValue()).accept(ctx, conn);
                    } catch (IllegalArgumentException e) {
                        ctx.writeln(e.getMessage());
                    }
                } else if (!word.isEmpty()) {
                    // Each line runs as its own script and writes to the context's output stream.
                    ScriptExecutor runner = new ScriptExecutor(line, conn);
                    runner.setScriptRunnerContext(ctx);
                    runner.setOut(ctx.getOutputStream());
                    runner.run();
                }
            }
        }
    }
}
