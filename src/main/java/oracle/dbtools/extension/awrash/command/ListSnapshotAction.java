/*
 * Each accept builds an AWREngine from the given context and connection and asks it to list the
 * snapshots; when the list cannot be read or the privileges are missing, the exception's message
 * is written to the context and the call returns normally.
 */
package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.awrash.core.AWREngine;
import oracle.dbtools.extension.awrash.exception.CanNotListSnapShotException;
import oracle.dbtools.extension.awrash.exception.NoPrivilegesAvailableException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * Lists the snapshots of the AWR repository. The line has nothing to parse; accept runs the
 * engine.
 */
public class ListSnapshotAction implements BiConsumer<ScriptRunnerContext, Connection> {

    /**
     * All three arguments are ignored, so the action holds no state between calls.
     */
    ListSnapshotAction(Node rawValue, TransformContext context, Environment environment) {
    }

    @Override
    public void accept(ScriptRunnerContext context, Connection connection) {
        AWREngine awrEngine = new AWREngine(context, connection);
        try {
            awrEngine.listSnapshots();
        } catch (CanNotListSnapShotException | NoPrivilegesAvailableException e) {
            context.writeln(e.getMessage());
        }
    }
}
