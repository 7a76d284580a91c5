/*
 * Writes relational design objects as JSON text to a caller-supplied Writer, leaving out a fixed
 * list of property names. Each public method looks up the object-to-JSON stream transformer
 * registered for the object's class through the metadata transformation manager and writes an
 * opening bracket. It then passes every object to that transformer with the combined exclusion
 * list and a flag that is true only for the first object written, and finally writes the closing
 * bracket. getUsedTablesAsJSONArray returns the array form as a String.
 */
package oracle.dbtools.jdv.dbimport;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.metadata.JSONObjToStreamTransformer;
import oracle.dbtools.crest.model.metadata.MDTransformationManager;
import oracle.dbtools.crest.model.metadata.XMLTransformationManager;

public class Transform {
    /**
     * Property names dropped from every serialized object, on top of the transformer's own skip
     * list; a set, so each name counts once however often it is added.
     */
    static Collection<String> exclude = new HashSet<>();
    static String PHYS_PROPS = "physicalProperties";

    static {
        // Filled once when the class loads, so every serialization call sees the same exclusions.
        exclude.add(PHYS_PROPS);
        exclude.add("class");
        exclude.add("sourceObjSchema");
        exclude.add("sourceObjName");
        exclude.add("allowTypeSubstitution");
        exclude.add("typeID");
        exclude.add("dwhType");
        exclude.add("abbreviation");
        exclude.add("oidIsPK");
        exclude.add("spatialTable");
        exclude.add("userDefinedOid");
        exclude.add("onPrebuiltTable");
        exclude.add("tableSpace");
        exclude.add("logging");
        exclude.add("organization");
        exclude.add("oracleLogTable");
        exclude.add("rowArchival");
        exclude.add("partitioned");
        exclude.add("impliedFKeys");
        exclude.add("materializedQueryTable");
        exclude.add("partitioned");
        exclude.add("formulaDesc");
        exclude.add("sourceType");
        exclude.add("allowSubtypeSubstitution");
        exclude.add("use");
        exclude.add("reference");
        exclude.add("restrictedTypeSubstitution");
        exclude.add("defaultValue");
        exclude.add("constraintValue");
        exclude.add("defaultOnNull");
        exclude.add("computed");
        exclude.add("maskingType");
        exclude.add("previousColumn");
        exclude.add("autoIncrementColumn");
        exclude.add("identityColumn");
        exclude.add("autoIncrementMinValue");
        exclude.add("autoIncrementMaxValue");
        exclude.add("nncDeferrable");
        exclude.add("nncInitiallyImediate");
        exclude.add("nncEnable");
        exclude.add("nncValidate");
        exclude.add("checkDeferrable");
        exclude.add("checkInitiallyImediate");
        exclude.add("checkEnable");
        exclude.add("listOfRanges");
        exclude.add("checkValidate");
        exclude.add("jsonColumn");
        exclude.add("jsonDataGuide");
        exclude.add("nestedColumns");
        exclude.add("constraintName");
        exclude.add("notNullConstraintName");
        exclude.add("fkElement");
        exclude.add("oidKey");
        exclude.add("dimensionsNumber");
        exclude.add("geodetic");
        exclude.add("indexExpression");
        exclude.add("isSurrogateKey");
        exclude.add("constraintDeferrable");
        exclude.add("constraintInitiallyImediate");
        exclude.add("constraintEnable");
        exclude.add("constraintRely");
        exclude.add("constraintValidate");
        exclude.add("bitmapIndex");
        exclude.add("proxyProperties");
        exclude.add("indexType");
        exclude.add("indexDomainParameters");
        exclude.add("containerLongName");
        exclude.add("deleteRule");
        exclude.add("transferable");
        exclude.add("rely");
        exclude.add("skipFKIndex");
        exclude.add("tableCheckConstraints");
        exclude.add("validTimeDimensions");
        exclude.add("spatialDefinitions");
    }
    
    /**
     * Returns null when no transformers are registered for the class, when none converts objects
     * to a JSON stream, or when the one found is not a JSONObjToStreamTransformer.
     */
    static JSONObjToStreamTransformer getToJsonTransformer(Class clazz) {
        MDTransformationManager trMan = XMLTransformationManager.getInstance().getMDTransformationManager();
        MDTransformationManager.TrObjects trs = trMan.getTransformersFor(clazz);
        if (trs != null && trs.getFromObjectToJsonStreamTransformer() != null 
            && trs.getFromObjectToJsonStreamTransformer() instanceof JSONObjToStreamTransformer) {
            return (JSONObjToStreamTransformer) trs.getFromObjectToJsonStreamTransformer();
        }
        return null;
    }
    
    static List<String> getExcludeProperties() {
        // A new list is built on each call, transformer skip properties first and then this
        // class's exclusions, so a caller changing the result touches neither source.
        List<String> res = new ArrayList<>(JSONObjToStreamTransformer.POPERTIES_TO_SKIP);
        res.addAll(exclude);
        return res;
    }
    
    /**
     * Wraps the array in a one-key object, e.g. propName "tables" gives {"tables":[...]}, and an
     * empty list gives {"tables":[]}; the Table transformer is looked up once, before the loop.
     */
    public static void transformFromListOfObjects(List<Table> list, String propName, Writer sb, boolean processExternals) throws IOException{
        sb.write("{\"" + propName + "\":[");        
        boolean first = true;
        JSONObjToStreamTransformer tr = getToJsonTransformer(Table.class);
        for (Table table : list) {
            // The last argument is true for the first table only and false for every later one.
            tr.transformFromObject(table, null, sb, processExternals, true, getExcludeProperties(), first);
            first = false;
        }
        sb.write("]}");        
    }
    
    /**
     * Same loop as transformFromListOfObjects but writes a bare array with no wrapping object.
     */
    public static void transformListOfTablesToJSON_Array(Collection<Table> list, Writer sb, boolean processExternals) throws IOException {
        sb.write("[");        
        boolean first = true;
        JSONObjToStreamTransformer tr = getToJsonTransformer(Table.class);
        for (Table table : list) {
            tr.transformFromObject(table, null, sb, processExternals, true, getExcludeProperties(), first);
            first = false;
        }
        sb.write("]");        
    }
    
    public static void transformObjectsToJSON_Array(Collection<DesignObject> list, Writer sb, boolean processExternals) throws IOException{
        sb.write("[");        
        boolean first = true;
        for (DesignObject obj : list) {
            // The transformer is chosen by each object's runtime class, so one collection may mix
            // kinds of design object.
            JSONObjToStreamTransformer tr = getToJsonTransformer(obj.getClass());
            // Objects with no transformer are skipped and do not use up the first flag, so the
            // next object that is written still gets true.
            if (tr != null) {
                tr.transformFromObject(obj, null, sb, processExternals, true, getExcludeProperties(), first);
                first = false;
            }
        }
        sb.write("]");        
    }
    
    public static String getUsedTablesAsJSONArray(Collection<Table> list) throws IOException {
        // An empty collection returns "[]" at once, without looking up a transformer; otherwise
        // tables are written with processExternals false.
        if (list.size() > 0) {
            try (StringWriter sw = new StringWriter();) {
                transformListOfTablesToJSON_Array(list, sw, false);
                String res = sw.toString();
                return res;
            }
        }
        return "[]";        
    }
}
