// Stand-in for the script engine's command parser: a typed line parsed by a Type.
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ParsedCommand {
    private final Type type;
    private final Map<Id, Object> values = new HashMap<>();
    private final Set<Id> flags = new HashSet<>();
    private final Object value;

    ParsedCommand(Type type, Map<Id, Object> values, Set<Id> flags, Object value) {
        this.type = type;
        this.values.putAll(values);
        this.flags.addAll(flags);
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

    public boolean isFlagSet(Id id) {
        type.getOption(id);
        return flags.contains(id);
    }

    /** What the type's grammar made of the line. */
    public Object getValue() {
        return value;
    }
}
