/*
 * Turns the LBOptions command and option enums into parser types, one per command, keyed by the
 * command's string form. Each type gets the command's required options, marked required, then
 * every common option, marked not required.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions.Commands;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions.Options;

/**
 * Builds the parser type of each lb command from LBOptions: the command's required options first,
 * then the common ones.
 */
public class CommandGenerator {

    /**
     * The types by typed command name, e.g. rollback-count.
     */
    public static Map<String, Type> getTypes() {
        // LinkedHashMap keeps the Commands declaration order.
        Map<String, Type> types = new LinkedHashMap<>();
        for (Commands command : Commands.values()) {
            Type.Builder builder = Factory.type(command);
            for (Options option : command.getRequired()) {
                builder.option(createOption(option, true));
            }
            // Common options are added after the required ones, and always as not required.
            for (Options option : Options.COMMON) {
                builder.option(createOption(option, false));
            }
            types.put(command.toString(), builder.build());
        }
        return types;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Option<?> createOption(Options option, boolean required) {
        // An option with no value type becomes a flag, and the required mark is not passed on.
        if (option.getType() == null) {
            return Factory.flag(option);
        }
        return Factory.option(option, (Class) option.getType(), option.getDefaultValue(), required);
    }
}
