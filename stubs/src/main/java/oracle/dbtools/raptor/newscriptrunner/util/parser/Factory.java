// Stand-in for the script engine's command parser: builds command types, their options and grammars.
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Arrays;

public class Factory {

    public static Type.Builder type(Id id) {
        return new Type.Builder(id);
    }

    public static Grammar.Builder grammar() {
        return new Grammar.Builder();
    }

    public static Grammar.Rule rule(Id id) {
        return new Grammar.Rule(id);
    }

    public static Grammar.Expr seq(Grammar.Expr... exprs) {
        return Grammar.seq(exprs);
    }

    public static Grammar.Expr choice(Grammar.Expr... exprs) {
        return Grammar.choice(exprs);
    }

    public static Grammar.Expr qmark(Grammar.Expr expr) {
        return Grammar.qmark(expr);
    }

    /** A word matched in any case; an apostrophe marks the shortest abbreviation, as in SNAP'SHOTS. */
    public static Grammar.Expr word(String text) {
        return Grammar.word(text);
    }

    /** Any one typed word, its value the text as typed. */
    public static Grammar.Expr var(String name, Class<?> type) {
        return Grammar.var(name);
    }

    /** The rule with the id; its node's value is what the constructor makes of the rule's node. */
    public static Grammar.Expr ref(Grammar.Constructor constructor, Id id) {
        return Grammar.ref(constructor, id);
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
