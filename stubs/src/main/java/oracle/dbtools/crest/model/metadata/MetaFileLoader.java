// Stand-in for the design-model library: loader of the library's metadata files; the stand-in reads none.
package oracle.dbtools.crest.model.metadata;

public class MetaFileLoader {
    /** Set when the library runs without its desktop files. */
    public static boolean DMWEB;
}
