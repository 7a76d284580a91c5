// Stand-in for the script engine's command parser: the name of a command, an option or a rule.
package oracle.dbtools.raptor.newscriptrunner.util.parser;

public interface Id {
}
