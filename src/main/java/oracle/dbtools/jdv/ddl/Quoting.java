package oracle.dbtools.jdv.ddl;

import java.util.Locale;

import oracle.dbtools.common.utils.StringUtils;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

public interface Quoting {    
    //Just alias for helper methods provided by crest-api 
    
    static boolean isValidIdentifier(String name) {
        return StorageDesignOracle.isValidIdentifier(name);
    }
    
    /**
     * True only when the first and last characters are double quotes. Null or empty gives false.
     */
    static boolean isQuoted(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        } 
        if (name.charAt(0) == '\"' && name.charAt(name.length() - 1) == '\"') {
            return true;
        }
        return false;
    }
    
    static String unQuote(String name) {
        return StringUtils.unQuote(name);
    }

    /**
     * Any lowercase character makes a name mixed case, so "emp" counts as well as "Emp".
     */
    static boolean isMixedCase(String name) {
        return !name.equals(name.toUpperCase(Locale.ROOT));
    }
}
