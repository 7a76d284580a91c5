// Stand-in for the script engine's command parser: an option that a command type accepts.
package oracle.dbtools.raptor.newscriptrunner.util.parser;

public interface Option<T> {
    Id getId();

    /** The name as typed after a '-'. */
    String getName();

    boolean isRequired();

    /** The value of an option that was not typed. */
    T getDefaultValue();

    /** A flag is typed alone and takes no value. */
    boolean isFlag();

    T parse(String text);
}
