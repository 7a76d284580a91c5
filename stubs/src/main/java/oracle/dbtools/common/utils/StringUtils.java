// Stand-in for the host's string helpers.
package oracle.dbtools.common.utils;

public class StringUtils {

    /** The name without its surrounding double quotes, if it has them. */
    public static String unQuote(String name) {
        if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }
}
