// Stand-in for the script engine's output wrapper: passes everything to the stream it wraps.
package oracle.dbtools.raptor.newscriptrunner;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class WrapListenBufferOutputStream extends FilterOutputStream {
    public WrapListenBufferOutputStream(OutputStream out) {
        super(out);
    }
}
