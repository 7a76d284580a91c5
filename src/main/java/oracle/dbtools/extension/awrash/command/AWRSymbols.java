package oracle.dbtools.extension.awrash.command;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * The names of the AWR command and of its grammar's rules.
 */
public enum AWRSymbols implements Id {
    START,
    CREATE_SNAPSHOT,
    CREATE_REPORT,
    LIST_SNAPSHOTS,
    AWR
}
