// Stand-in for the design-model library: the DDL generator; only its web folder setting is used.
package oracle.dbtools.crest.imports.metadata.oracle;

public class SchemaDDLGenerator {
    public static String webPath = "web";
}
