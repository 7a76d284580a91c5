/*
 * Gives typed read access to a duality view link stored as properties under the dictionary's
 * column names, so the link's parent and child tables, join columns and join type come back as the
 * stored strings. It adds no state or conversion of its own.
 */
package oracle.dbtools.jdv.model;

import oracle.dbtools.crest.model.PropertiesObject;

/**
 * A link of a duality view: the parent and child tables, the columns joined and how.
 */
public class JDVLink extends PropertiesObject implements JDVConstants {

    public String getParent_table_owner() {
        return getProperty(PARENT_TABLE_OWNER);
    }

    public String getParent_table_name() {
        return getProperty(PARENT_TABLE_NAME);
    }

    public String getChild_table_owner() {
        return getProperty(CHILD_TABLE_OWNER);
    }

    public String getChild_table_name() {
        return getProperty(CHILD_TABLE_NAME);
    }

    public String getFrom_column() {
        return getProperty(FROM_COLUMN);
    }

    public String getTo_column() {
        return getProperty(TO_COLUMN);
    }

    public String getJoin_type() {
        return getProperty(JOIN_TYPE);
    }

    public String getKey_name() {
        return getProperty(KEY_NAME);
    }
}
