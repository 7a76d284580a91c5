/*
 * Carries out a parsed report command. The constructor pulls the mode and the two snapshot ids out
 * of the matched node. Later, accept hands them to a new AWREngine and prints any expected failure
 * instead of throwing it.
 */
package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.awrash.core.AWREngine;
import oracle.dbtools.extension.awrash.exception.NoPrivilegesAvailableException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

public class CreateReportAction implements BiConsumer<ScriptRunnerContext, Connection> {

    private final Mode mode;
    private final String beginSnapId;
    private final String endSnapId;

    /**
     * Child indexes follow the CREATE_REPORT sequence; index 0 is the CREATE keyword and is
     * skipped.
     */
    CreateReportAction(Node rawValue, TransformContext context, Environment environment) {

        final int MODE_INDEX = 1;
        final int BEGIN_SNAP_ID_INDEX = 2;
        final int END_SNAP_ID_INDEX = 3;

        String selectedMode = (String) rawValue.getChildNodes().get(MODE_INDEX).getValue();
        // Mode.valueOf needs the matched word to equal a constant name exactly; otherwise it
        // throws IllegalArgumentException while the action is being built.
        this.mode = Mode.valueOf(selectedMode);
        this.beginSnapId = (String) rawValue.getChildNodes().get(BEGIN_SNAP_ID_INDEX).getValue();
        this.endSnapId = (String) rawValue.getChildNodes().get(END_SNAP_ID_INDEX).getValue();
    }


    @Override
    public void accept(ScriptRunnerContext context, Connection connection) {
        AWREngine awrEngine = new AWREngine(context, connection);
        try {
            awrEngine.createReport(this.beginSnapId, this.endSnapId, this.mode);
        } catch (NoPrivilegesAvailableException | IllegalArgumentException | SQLException e) {
            // Privilege, bad-id and database errors each end up as a single line of output, while
            // other runtime exceptions still propagate.
            context.writeln(e.getMessage());
        }
    }
}
