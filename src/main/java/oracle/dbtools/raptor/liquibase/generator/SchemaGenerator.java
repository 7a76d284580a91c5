package oracle.dbtools.raptor.liquibase.generator;

import java.util.Map;

public class SchemaGenerator {

    /**
     * Object type names as changes write them, mapped to the dictionary's names.
     */
    public static final Map<String, String> typeNameTransform = Map.of(
            "PACKAGE_SPEC", "PACKAGE",
            "PACKAGE_BODY", "PACKAGE BODY",
            "TYPE_SPEC", "TYPE",
            "TYPE_BODY", "TYPE BODY",
            "MATERIALIZED_VIEW", "MATERIALIZED VIEW",
            "DB_LINK", "DATABASE LINK");
}
