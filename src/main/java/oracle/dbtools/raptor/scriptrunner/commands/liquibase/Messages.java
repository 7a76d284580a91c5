package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The lb command's messages, read from the Messages bundle beside this class.
 */
public class Messages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }

    public static String format(String key, Object... args) {
        return MessageFormat.format(getString(key), args);
    }
}
