// Stand-in for the command-line editor's SQL buffer.
package oracle.dbtools.raptor.scriptrunner.cmdline.editor;

public class Buffer {
}
