package oracle.dbtools.extension.awrash.command;

import java.util.ResourceBundle;

/**
 * The AWR command's messages, read from the AWRMessages bundle beside this class.
 */
public class AWRMessages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(AWRMessages.class.getName());

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }
}
