// Stand-in for the script engine's command parser: a typed line parsed by a Type.
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.HashMap;
import java.util.Map;

public class ParsedCommand {
    private final Type type;
    private final Map<Id, Object> values = new HashMap<>();
    private final Object value;

    ParsedCommand(Type type, Map<Id, Object> values, Object value) {
        this.type = type;
        this.values.putAll(values);
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    /** The typed value, or the option's default when it was not typed; an unknown option throws. */
    public Object getOptionValue(Id id) {
        if (values.containsKey(id)) {
            return values.get(id);
        }
        return type.getOption(id).getDefaultValue();
    }

    /** A typed flag has the value true; an option that is no flag is never set as one. */
    public boolean isFlagSet(Id id) {
        return type.getOption(id).isFlag() && values.containsKey(id);
    }

    /** What the type's grammar made of the line. */
    public Object getValue() {
        return value;
    }
}
