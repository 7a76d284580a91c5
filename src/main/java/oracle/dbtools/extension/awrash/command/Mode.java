package oracle.dbtools.extension.awrash.command;

/**
 * The report formats, named as the grammar writes them.
 */
public enum Mode {
    HTML,
    TEXT
}
