package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.awrash.core.AWREngine;
import oracle.dbtools.extension.awrash.exception.NoPrivilegesAvailableException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * Creates a snapshot at the typed flush level, or the default snapshot when none is typed. All
 * parsing happens in the constructor; accept only runs the engine.
 */
public class CreateSnapshotAction implements BiConsumer<ScriptRunnerContext, Connection> {

    private final String flushLevel;

    CreateSnapshotAction(Node rawValue, TransformContext context, Environment environment) {
        // Indices follow the CREATE_SNAPSHOT sequence: 0 is CREATE, 1 is SNAPSHOT and 2 the optional
        // flush level, whose value is null when it is not typed.
        final int FLUSH_LEVEL_INDEX = 2;

        String level = (String) rawValue.getChildNodes().get(FLUSH_LEVEL_INDEX).getValue();
        this.flushLevel = level == null ? "" : level;
    }

    @Override
    public void accept(ScriptRunnerContext context, Connection connection) {
        AWREngine awrEngine = new AWREngine(context, connection);
        try {
            Optional<String> snapId = awrEngine.createSnapshot(this.flushLevel);
            context.writeln(snapId.map(id -> MessageFormat.format(AWRMessages.getString("AWR_SNAPSHOT_CREATED"), id))
                    .orElse(AWRMessages.getString("AWR_NO_SNAPSHOT_CREATED")));
        } catch (NoPrivilegesAvailableException e) {
            context.writeln(e.getMessage());
        }
    }
}
