// Stand-in for the script engine's environment handed to grammar actions.
package oracle.dbtools.raptor.newscriptrunner.util.service;

public class Environment {
}
