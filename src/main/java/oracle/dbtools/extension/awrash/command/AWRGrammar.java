/*
 * Builds the parser type for AWR commands: a required grammar whose start rule picks one of three
 * command forms. The matched node is handed to the action class tied to that form by ref. Each
 * action is a BiConsumer, so the parser yields an object that is later run with a script context
 * and a connection.
 */
package oracle.dbtools.extension.awrash.command;

import static oracle.dbtools.extension.awrash.command.AWRSymbols.*;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.*;

import java.util.function.BiConsumer;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Grammar;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class AWRGrammar {

    /**
     * Builds a new grammar and type on every call; nothing is cached here.
     */
    public static Type createType() {
        // CreateReportAction relies on the order of terms in the CREATE_REPORT sequence. It reads
        // the mode at child index 1 and the two snapshot ids at 2 and 3, so inserting a term
        // before them would shift those indexes. The snapshot flush-level word is optional. Both
        // snapshot ids are captured as plain strings, and their numeric and existence checks
        // happen later in AWREngine.
        Grammar awrGrammar = Factory.grammar()
                .required()
                .dataType(BiConsumer.class)

                .add(
                        rule(START)
                                .helpId()
                                .eq(choice(
                                        ref(CreateSnapshotAction::new, CREATE_SNAPSHOT),
                                        ref(CreateReportAction::new, CREATE_REPORT),
                                        ref(ListSnapshotAction::new, LIST_SNAPSHOTS)
                                )))
                .add(
                        rule(CREATE_SNAPSHOT)
                                .eq(seq(
                                        word("CREATE").helpId(),
                                        word("SNAPSHOT").helpId(),
                                        qmark(choice(
                                                word("BESTFIT").helpId(),
                                                word("LITE").helpId(),
                                                word("TYPICAL").helpId(),
                                                word("ALL").helpId()
                                        ))
                                )))

                .add(
                        rule(CREATE_REPORT)
                                .eq(seq(
                                        word("CREATE").helpId(),
                                        choice(word("HTML").helpId(),
                                               word("TEXT").helpId()),
                                        var("begin-snapshot-id", String.class),
                                        var("end-snapshot-id", String.class)
                                )))
                .add(
                        rule(LIST_SNAPSHOTS)
                                .eq(seq(
                                        word("LIST").helpId(),
                                        word("SNAP'SHOTS").helpId()
                                ))).build();

        // Wraps the grammar in a type registered under the AWR symbol, which is what callers of
        // createType receive.
        return Factory.type(AWR)
                .set(awrGrammar)
                .build();
    }


}
