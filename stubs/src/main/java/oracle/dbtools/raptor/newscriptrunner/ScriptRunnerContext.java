// Stand-in for the script engine's context: output, properties, SQL*Plus variables, flags and connections.
package oracle.dbtools.raptor.newscriptrunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;

public class ScriptRunnerContext implements Cloneable {

    public enum SqlplusVariable {
        _PWD
    }

    /** Engine parameters by group and key, shared by a context and its clones. */
    public static class Parameters {
        private final Map<String, Object> values = new HashMap<>();

        public void putParameter(String group, String key, Object value) {
            values.put(group + "." + key, value);
        }

        public String getParameterAsString(String group, String key) {
            Object value = values.get(group + "." + key);
            return value == null ? null : value.toString();
        }
    }

    private Map<String, Object> properties = new HashMap<>();
    private Map<String, Object> variables = new HashMap<>();
    private Parameters parameters = new Parameters();
    private OutputStream out = System.out;
    private Connection currentConnection;
    private Connection baseConnection;
    private boolean scanOn = true;
    private boolean substitutionOn = true;
    private String sourceRef;

    public ScriptRunnerContext() {
        variables.put(SqlplusVariable._PWD.toString(), Paths.get("").toAbsolutePath().toString());
    }

    public static String getOutputEncoding() {
        return Charset.defaultCharset().name();
    }

    /** A copy whose properties and variables can change without touching this context. */
    @Override
    public ScriptRunnerContext clone() {
        try {
            ScriptRunnerContext copy = (ScriptRunnerContext) super.clone();
            copy.properties = new HashMap<>(properties);
            copy.variables = new HashMap<>(variables);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    /** The SQL*Plus variables, _PWD among them. */
    public Map<String, Object> getMap() {
        return variables;
    }

    /** The name resolved against _PWD; prependCD("") gives _PWD with a trailing separator. */
    public String prependCD(String name) {
        if (!name.isEmpty() && Paths.get(name).isAbsolute()) {
            return name;
        }
        return variables.get(SqlplusVariable._PWD.toString()) + File.separator + name;
    }

    public Parameters getParameterInstance() {
        return parameters;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(String text) {
        try {
            out.write(text.getBytes(getOutputEncoding()));
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeln(String text) {
        write(text + System.lineSeparator());
    }

    public Connection getCurrentConnection() {
        return currentConnection;
    }

    public void setCurrentConnection(Connection conn) {
        this.currentConnection = conn;
    }

    public Connection getBaseConnection() {
        return baseConnection;
    }

    public void setBaseConnection(Connection conn) {
        this.baseConnection = conn;
    }

    public boolean getScanOn() {
        return scanOn;
    }

    public void setScanOn(boolean scanOn) {
        this.scanOn = scanOn;
    }

    public boolean getSubstitutionOn() {
        return substitutionOn;
    }

    public void setSubstitutionOn(boolean substitutionOn) {
        this.substitutionOn = substitutionOn;
    }

    /** The script being run, or null at the prompt. */
    public String getSourceRef() {
        return sourceRef;
    }

    public void consumerRuning(boolean running) {
        putProperty("consumer.running", running);
    }

    public void setSQLPlusBuffer(Buffer buffer) {
        putProperty("sqlplus.buffer", buffer);
    }

    public void setSqlError(int action) {
        putProperty("sqlplus.error.action", action);
    }

    public void setTopLevel(boolean topLevel) {
        putProperty("toplevel", topLevel);
    }
}
