package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.sql.Connection;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.core.CommandGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions.Commands;

/**
 * The typed command lb: parses the line, builds the Liquibase command through ActiveCommand, runs
 * it and closes it. A failure is written to the context as a message.
 */
public class LbCommand {

    /**
     * Runs a typed line such as "lb update -changelog-file changelog.xml".
     */
    public void handle(String line, ScriptRunnerContext ctx, Connection conn) {
        String[] words = line.trim().split("\\s+", 3);
        Map<String, Type> types = CommandGenerator.getTypes();
        if (words.length < 2) {
            ctx.writeln(Messages.format("LB.USAGE", String.join(", ", types.keySet())));
            return;
        }
        Type type = types.get(words[1].toLowerCase(Locale.ROOT));
        if (type == null) {
            ctx.writeln(Messages.format("LB.UNKNOWN_COMMAND", words[1]));
            return;
        }
        ActiveCommand command = null;
        try {
            LbUtils.setContext(ctx);
            command = ActiveCommand.createActiveCommand(type.parse(words.length > 2 ? words[2] : ""), ctx, conn);
            LbUtils.setCommand(command);
            if (type.getId() == Commands.VERSION) {
                ctx.writeln(Messages.format("LB.VERSION", Messages.getString("SQLclVersion.VERSION")));
            } else if (command.getCommandScope() != null) {
                // The generate commands stop once their arguments are shown.
                command.runCommand();
            }
        } catch (Exception e) {
            // The innermost cause that has a message tells what went wrong.
            Throwable cause = e;
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t.getMessage() != null) {
                    cause = t;
                }
            }
            ctx.writeln(Messages.format("LB.ERROR", type.getName(), cause.getMessage()));
        } finally {
            if (command != null) {
                command.close();
            }
            LbUtils.setCommand(null);
        }
    }
}
