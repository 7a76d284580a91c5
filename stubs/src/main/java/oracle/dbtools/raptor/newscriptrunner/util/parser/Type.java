// Stand-in for the script engine's command parser: a command type, its options and its grammar.
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Type {
    private final Id id;
    private final List<Option<?>> options;
    private final Grammar grammar;

    private Type(Id id, List<Option<?>> options, Grammar grammar) {
        this.id = id;
        this.options = Collections.unmodifiableList(options);
        this.grammar = grammar;
    }

    public Id getId() {
        return id;
    }

    public String getName() {
        return id.toString();
    }

    public List<Option<?>> getOptions() {
        return options;
    }

    Option<?> getOption(Id optionId) {
        for (Option<?> option : options) {
            if (option.getId().equals(optionId)) {
                return option;
            }
        }
        throw new IllegalArgumentException("No option " + optionId + " in " + getName());
    }

    /** Splits the text into words; quotes group words and are dropped. */
    static List<String> words(String text) {
        List<String> res = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(text);
        while (m.find()) {
            res.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
        }
        return res;
    }

    /**
     * Parses the words typed after the command's name: by the type's grammar when it has one, else
     * -option value and -flag. Required options are left for the command to check, since a defaults
     * file may supply them.
     */
    public ParsedCommand parse(String text) {
        Map<Id, Object> values = new HashMap<>();
        List<String> words = words(text);
        if (grammar != null) {
            return new ParsedCommand(this, values, grammar.parse(words));
        }
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            Option<?> option = null;
            for (Option<?> o : options) {
                if (word.startsWith("-") && o.getName().equalsIgnoreCase(word.substring(1))) {
                    option = o;
                }
            }
            if (option == null) {
                throw new IllegalArgumentException("Unknown argument " + word + " for " + getName());
            }
            if (option.isFlag()) {
                values.put(option.getId(), Boolean.TRUE);
            } else if (i + 1 == words.size()) {
                throw new IllegalArgumentException("Option " + word + " needs a value");
            } else {
                values.put(option.getId(), option.parse(words.get(++i)));
            }
        }
        return new ParsedCommand(this, values, null);
    }

    public static class Builder {
        private final Id id;
        private final List<Option<?>> options = new ArrayList<>();
        private Grammar grammar;

        Builder(Id id) {
            this.id = id;
        }

        public Builder option(Option<?> option) {
            options.add(option);
            return this;
        }

        public Builder set(Grammar grammar) {
            this.grammar = grammar;
            return this;
        }

        public Type build() {
            return new Type(id, options, grammar);
        }
    }
}
