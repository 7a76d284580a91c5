// Stand-in for the design-model library: the log of an import.
package oracle.dbtools.crest.util.logging;

public class ImportLogger {
}
