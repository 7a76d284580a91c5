// Stand-in for the script engine's transform context handed to grammar actions.
package oracle.dbtools.raptor.newscriptrunner.util.transformer;

public class TransformContext {
}
