// Stand-in for the script engine's command parser: builds command types and their options.
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Arrays;

public class Factory {

    public static Type.Builder type(Id id) {
        return new Type.Builder(id);
    }

    /** An option typed as -name value; a list type takes comma-separated values. */
    public static <T> Option<T> option(Id id, Class<T> type, T defaultValue, boolean required) {
        return new SimpleOption<>(id, type, defaultValue, required, false);
    }

    /** An option typed as -name alone. */
    public static Option<Boolean> flag(Id id) {
        return new SimpleOption<>(id, Boolean.class, null, false, true);
    }

    private static class SimpleOption<T> implements Option<T> {
        private final Id id;
        private final Class<T> type;
        private final T defaultValue;
        private final boolean required;
        private final boolean flag;

        SimpleOption(Id id, Class<T> type, T defaultValue, boolean required, boolean flag) {
            this.id = id;
            this.type = type;
            this.defaultValue = defaultValue;
            this.required = required;
            this.flag = flag;
        }

        public Id getId() {
            return id;
        }

        public String getName() {
            return id.toString();
        }

        public boolean isRequired() {
            return required;
        }

        public T getDefaultValue() {
            return defaultValue;
        }

        public boolean isFlag() {
            return flag;
        }

        public T parse(String text) {
            if (type == Integer.class) {
                return type.cast(Integer.valueOf(text));
            } else if (type == Boolean.class) {
                return type.cast(Boolean.valueOf(text));
            } else if (type == ArrayList.class) {
                return type.cast(new ArrayList<>(Arrays.asList(text.split(","))));
            }
            return type.cast(text);
        }
    }
}
