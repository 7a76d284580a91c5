// Stand-in for the design-model library: string helpers.
package oracle.dbtools.crest.util.string;

import jakarta.json.Json;

public class StringUtilities {

    /** The text escaped for use inside a JSON string, without the surrounding quotes. */
    public static String encodeAttributeValueJSON(String text) {
        String quoted = Json.createValue(text).toString();
        return quoted.substring(1, quoted.length() - 1);
    }
}
