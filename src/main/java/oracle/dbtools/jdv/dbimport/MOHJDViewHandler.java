/*
 * Loads JSON duality view definitions from the Oracle data dictionary into JDVView models, each
 * with a tree of table and column elements. generate, getJDVView and
 * getJDVViewAndUsedTablesDetails read one row per view. buildView then fetches the view's tables,
 * columns and links and imports the underlying relational tables into a design through an Oracle
 * extraction handler. It places each element under its parent using table numbers and foreign
 * keys. checkForNested walks the view's JSON schema to mark elements embedded under an object key,
 * so it must run after the tree is assembled.
 */
package oracle.dbtools.jdv.dbimport;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.DBMExtractionHandlerOracle;
import oracle.dbtools.crest.imports.metadata.oracle.MOHTableOracle;
import oracle.dbtools.crest.imports.metadata.oracle.SchemaDDLGenerator;
import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableSet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.metadata.MetaFileLoader;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.jdv.JDVUtil;
import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVLink;
import oracle.dbtools.jdv.model.JDVView;

/**
 * Picks DBA_ or ALL_ dictionary views per connection through the inherited isDBA, and relies on
 * the inherited getDBVersion to drop columns older databases lack.
 */
public class MOHJDViewHandler extends MOHJDVHandler{

	/**
	 * Only selected objects whose type matches this, ignoring case, are processed by generate.
	 */
	public static final String OBJECT_TYPE = "DUALITY_VIEW";
	
	/**
	 * The DBA_ views cover every schema, while the ALL_ views cover only objects the connected
	 * user can access; each getXxxSQL method picks one pair by its dba flag.
	 */
	public static final  String DBA_TABLE ="SYS.DBA_JSON_DUALITY_VIEWS"; 
	public static final  String ALL_TABLE ="SYS.ALL_JSON_DUALITY_VIEWS"; 
	public static final  String DBA_JDV_TABLES ="SYS.DBA_JSON_DUALITY_VIEW_TABS"; 
	public static final  String ALL_JDV_TABLES ="SYS.ALL_JSON_DUALITY_VIEW_TABS"; 
	public static final  String DBA_JDV_TAB_COLS ="SYS.DBA_JSON_DUALITY_VIEW_TAB_COLS"; 
	public static final  String ALL_JDV_TAB_COLS ="SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS"; 
	public static final  String DBA_JDV_LINKS ="SYS.DBA_JSON_DUALITY_VIEW_LINKS"; 
	public static final  String ALL_JDV_LINKS ="SYS.ALL_JSON_DUALITY_VIEW_LINKS";
	public static final  String ALL_OBJECTS ="SYS.ALL_OBJECTS";
	public static final  String DBA_OBJECTS ="SYS.DBA_OBJECTS";
	
	public MOHJDViewHandler(DBMExtractionHandlerJDV dbmeHandler) {
		super(dbmeHandler);
	}

	
	/**
	 * One prepared statement is reused for all matching objects, rebinding owner and name each
	 * time. Only the first result row is used, and an object with no row is skipped silently.
	 * Every result column becomes a property keyed by its column name. Trees are built only after
	 * the statement is closed, so each view then issues its own queries.
	 */
	@Override
	public List<PropertiesObject> generate(Connection conn, List<DBObject> selectedObjects) throws  SQLException {
		boolean dba = isDBA(conn);
		String sql = getSQL(dba);
		
		List<PropertiesObject> res = new ArrayList();
		
		List<DBObject> dbos = selectedObjects.stream().filter(dbo->OBJECT_TYPE.equalsIgnoreCase(dbo.getType())).collect (Collectors.toList());
		
		if( dbos.size() > 0) {
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				
				for(DBObject dbo: dbos) {
					String schema = dbo.getSchema();
					String name = dbo.getName();
					
				   	ps.setString(1, schema);
				   	ps.setString(2, name);
				   	
			        try (ResultSet rs = ps.executeQuery();) {
						int count = rs.getMetaData().getColumnCount();
						ResultSetMetaData meta = rs.getMetaData();
						
						if (rs.next()) {
							JDVView view = new JDVView();
							
							for (int i = 1; i <= count; i++) {
								String cname = meta.getColumnName(i);
								String value = rs.getString(cname);
								view.setProperty(cname, value);
							}
							view.validate();
							view.propsToVars();
							
							
							// The query outer-joins the duality view catalog to the object
							// catalog, so an object with no catalog row still returns a row whose
							// view columns are null. A non-VALID status without a JSON column name
							// aborts the whole call rather than skipping that view.
							if( !"VALID".equalsIgnoreCase(view.getStatus()) && view.getJson_column_name() == null) {
								throw new IllegalStateException("Error - View is invalid and details are not available");
							}
							res.add(view);
						}
					}
				}
			}
			// populate tables, columns and links for each view
			for(PropertiesObject obj: res) {
				JDVView view = (JDVView)obj;
				buildView(conn, view,dba);
			}
		}
		
		
		return res;
	}


	/**
	 * At least one table row must exist, because get(0) on an empty list throws. The tables query
	 * orders by table_number, so the lowest-numbered table becomes the root definition. The
	 * returned map holds the imported design tables keyed by long name.
	 */
	public Map<String, Table> buildView(Connection conn,JDVView view, boolean dba)
			throws SQLException {
		List<JDVElement> tables =  getTables(conn, view,dba);
		
		//set root table
		view.setDefinition(tables.get(0));
		List<JDVElement> columns = getColumns(conn,view,dba);
		List<JDVLink> links = getLinks(conn,view,dba);
		Map<String, Table> map  = buildView(conn,view,tables, columns,links);
		//set nested flag for elements
		checkForNested(view);
		
		clearSomeProperties(tables, columns);
		
		// The property is dropped only after checkForNested has read the schema through
		// getJson_schema.
		view.removeProperty("JSON_SCHEMA");
		
		view.getDefinition().validateTableCheckFromDatabase();
		// When no comment is returned, the view's RDBMS comment is left unchanged.
		String comment = MOHTableOracle.getTableComment(conn, view.getView_owner(), view.getView_name(),  null, dba);
		if(comment != null){
			view.setCommentInRDBMS(comment);
		}
		return map;
	}


	/**
	 * Parses the schema text as UTF-8 with the jakarta.json reader and starts matching from its
	 * top-level "properties" object against the root table. An empty or null schema leaves every
	 * element unmarked.
	 */
	private static void checkForNested(JDVView view) {
		JsonObject jdoc = null;
		String json = view.getJson_schema();
		if( json != null && !json.isEmpty()) {

			InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
			jdoc = Json.createReader(stream).readObject();
			JsonObject properties = jdoc.getJsonObject("properties");
			checkTableForNested(view.getDefinition(), properties);
		}
		
	}

	/**
	 * Matches each schema property, except "_metadata", against the element's children by key. A
	 * key with no matching child that holds an object schema marks those of its inner properties
	 * that name children as nested, with nestedKey set to the outer key. For example,
	 * {"info":{"type":"object","properties":{"child":{}}}} marks child nested under "info". Those
	 * marked children are not descended into. A key matching a table element recurses into that
	 * table's properties.
	 */
	private static void checkTableForNested(JDVElement element, JsonObject jobj) {

		Map<String, JDVElement> map = element.getElementsMap(element.getElements());
		
		for (Map.Entry<String, JsonValue> val : jobj.entrySet()) {
			if(!"_metadata".equals(val.getKey())) {
				String key = val.getKey();
				
				//related by not a table most likely column i.e tablenumber information is present as property e.g jdv1.root.child.itemId
				JDVElement elem = map.get(key);
				if(elem == null) {
					
					//this is a nested collection and next level is embedded table.
					JsonValue jv = val.getValue();
					
					if( jv instanceof JsonObject) {
						JsonObject nested = (JsonObject) jv ;
							// The default of "" keeps a schema entry without a "type" from
							// throwing, and the entry is then ignored.
							String type = nested.getString("type","");
							if("object".equalsIgnoreCase(type)) {
								JsonObject props = nested.getJsonObject("properties");
								if(props != null) {
									for (Map.Entry<String, JsonValue> oval : props.entrySet()) {
										if(map.containsKey(oval.getKey())) {
											JDVElement el = map.get(oval.getKey());
											if(el != null) {
												el.setNested("true");	
												el.setNestedKey(key);
											}
										}
									}
								}
								
							}
						}
				}else {
					//for table
					if( elem.isTable()) {
						JsonValue jv = val.getValue();
						if( jv instanceof JsonObject) {
							JsonObject nested = (JsonObject)jv;
							String type = nested.getString("type","");
							JsonObject props = null;
							// An object schema exposes its fields directly, while an array schema
							// exposes them under items.properties, and only when items is itself
							// of type object.
							if("object".equalsIgnoreCase(type)) {
									props = nested.getJsonObject("properties");
							}else if("array".equalsIgnoreCase(type)) {
									JsonObject items = nested.getJsonObject("items");
									String itype = items != null ? items.getString("type") : null;
									
									if(items != null && "object".equalsIgnoreCase(itype)) {
										props = items.getJsonObject("properties");
									}
							}
							
							if(props != null) {
								checkTableForNested(elem, props);
							}
							
						} 
					}
							
				}
				
			}
		}
	}

	/**
	 * Runs over every table and column element after the tree and nested flags no longer need
	 * those properties.
	 */
	private void clearSomeProperties(List<JDVElement> tables, List<JDVElement> columns) {
		for(JDVElement el: tables) {
			el.clearRedundantProperties();
		}
		for(JDVElement el: columns) {
			el.clearRedundantProperties();
		}
	}


	/**
	 * Builds the tree with columns as the driver. A table element is attached to its parent only
	 * when one of its columns is processed here, or as a singleton found by getTable, so a table
	 * with no columns stays detached. The map lookup by table number takes the last element when
	 * numbers repeat.
	 */
	Map<String, Table> buildView(Connection conn,JDVView view, List<JDVElement> tables, List<JDVElement> columns, List<JDVLink> links) throws SQLException {
		Map<String, Table> map = getTablesMap(conn, tables);
		setDesignTables( tables,  map);
		Map<String, JDVElement> tablesNumberMap = new HashMap();
		
		for(JDVElement el : tables) {
			tablesNumberMap.put(el.getTable_number(), el);
		}
		
		
		for(JDVElement el: columns) {
			JDVElement t = tablesNumberMap.get(el.getTable_number());
			
			JDVElement parentt = null;
			// With no parent number the table is treated as the root and is never appended
			// anywhere.
			if(t.getParent_table_number() != null) {
				parentt = tablesNumberMap.get(t.getParent_table_number());
				
			}
			//if parent is null then this should be the root
			if(parentt != null) {
				// Checking by table number keeps a table from being appended once per column.
				JDVElement usedTable = parentt.getChildTableWithNumber(el.getTable_number());
				if(usedTable == null) {
					parentt.getElements().add( t);
				}
				
			}
			
			// Columns that carry a JSON key name go straight into their table (the final else).
			// Others are resolved against the imported design table to find foreign keys.
			if(el.getJson_key_name() == null) {
				Table table = map.get(t.getLongName());
				// A name not found in the design table yields null, and the column is then dropped
				// entirely.
				Column col = (Column) table.getElementByName(el.getColumn_name());
				if( col != null) {
					
					FKIndexAssociation fk = col.getFKIndexAssociation();
					if(fk != null) {
						Table rt = fk.getRemoteTable();
						// The singleton branch is taken unless the table is "nested" and its
						// foreign key points at its own parent table. A nested table with no
						// parent falls to the else branch, where nothing is added. In both
						// branches a foreign key column becomes link data on a table element, not
						// a column element.
						if( !("nested".equalsIgnoreCase(t.getRelationship())) || (parentt != null && !(rt.getLongName().equalsIgnoreCase(parentt.getLongName())))) {
								// Looks for a singleton child of this column's table that matches
								// the referenced table's owner and name.
								JDVElement vtab = this.getTable(tables, el.getTable_number(),rt.getSchema(), rt.getName(),"singleton");
								if(vtab != null) {
									JDVElement usedTable = t.getChildTableWithNumber(vtab.getTable_number());
									if(usedTable == null) {
										t.getElements().add(vtab);
									}
									
									// Composite keys are joined in FK order, for example columns A
									// and B give "A,B".
									FKElement[] cols = fk.getColumns();
									String names = "";
									for(int i = 0 ; i < cols.length ; i++) {
										if( i > 0) {
											names += ",";
										}
										names += cols[i].getName();
									}
									ContainedObject[] cobs = fk.getRemoteIndex().getColumns();
									// Only the first column of the referenced index is used to
									// match a link, so a composite key is matched by its leading
									// columns.
									Column pkCol = (Column)cobs[0];
									JDVLink link = getLink(links,t.getTable_owner(),t.getTable_name(),vtab.getTable_owner(),vtab.getTable_name(), col.getName(), pkCol.getName() );
									if(link != null) {
										if( link.getKey_name() != null) {
											vtab.setJson_key_name(link.getKey_name());
										}
										// An inner join link marks the singleton as unnested.
										if(link.getJoin_type().equalsIgnoreCase("inner")) {
											vtab.setUnnested("true");		
										}
										
										vtab.setOther_FkColumns(names);
										vtab.setOther_FkName(fk.getName());
									}
									
								}	
								
						}else {
							// Here the foreign key leads back to the parent, so the current table
							// itself receives the key name and FK data.
							if("nested".equalsIgnoreCase(t.getRelationship())) {
									if(parentt != null) {
										JDVElement vtab = t;
										if( vtab != null) {
											FKElement[] cols = fk.getColumns();
											String names = "";
											for(int i = 0 ; i < cols.length ; i++) {
												if( i > 0) {
													names += ",";
												}
												names += cols[i].getName();
											}
											Column fcol = (Column)cols[0];
											// A primary key column already placed in the parent is
											// preferred. Otherwise the first column of the index
											// the foreign key references is used.
											JDVElement pkel = parentt.getFirstPKColumn();
											
											String pkColName = null;
											if( pkel == null) {
												ContainedObject[] cobs = fk.getRemoteIndex().getColumns();
												Column pkCol = (Column)cobs[0];
												pkColName = pkCol.getName();
											}else {
												pkColName = pkel.getColumn_name();
											}
											//get from link table 
											JDVLink link = getLink(links,parentt.getTable_owner(),parentt.getTable_name(),vtab.getTable_owner(),vtab.getTable_name(), pkColName, fcol.getName() );
											//If new name is for child table from parent table
											if( link != null) {
												if( link.getKey_name() != null ) {
													vtab.setJson_key_name(link.getKey_name());
												}
												//add multiple fks
												vtab.setFkColumns(names);
												vtab.setFkName(fk.getName());
												
											}
											
										}
										
									}
							}
						}
					}else {
						t.getElements().add(el);
					}
				}
			}else {
				t.getElements().add(el);
			}
		}
		
		return map;
	}


	/**
	 * Returns the first element whose parent number, owner, name and relationship all match, or
	 * null. parentNumber, owner, name and relationship must be non-null because they are
	 * dereferenced.
	 */
	JDVElement getTable(List<JDVElement> tables, String parentNumber  , String owner, String name,  String relationship) {
		for(JDVElement el: tables) {
			if(parentNumber.equals(el.getParent_table_number()) //table number is parent table 
					&& owner.equals(el.getTable_owner()) 
					&& name.equals(el.getTable_name())
					&&  relationship.equalsIgnoreCase(el.getRelationship())
					//Do not retrieve json keys as tables here as they come as different than tables.
					&&  el.getJson_key_name() == null) {
				return el;
			}
		}
		return null;
	}


	/**
	 * Returns the first link matching all six values exactly, case-sensitively, or null.
	 */
	private JDVLink getLink(List<JDVLink> links,String parOwner, String parTable, String chOwner, String chTable, String parColumn, String chColumn) {
		for(JDVLink link: links) {
			if(parOwner.equals(link.getParent_table_owner()) 
					&& parTable.equals(link.getParent_table_name()) 
					&& chOwner.equals(link.getChild_table_owner())
					&& chTable.equals(link.getChild_table_name())
					&& parColumn.equals(link.getFrom_column())
					&& chColumn.equals(link.getTo_column())
					) {
				return link;
			}
		}
		return null;
	}
	
	List<JDVElement> getTables(Connection conn, JDVView view, boolean dba) throws SQLException {
		return getTables( conn,  view.getView_owner(),  view.getView_name(), dba);
	}
	/**
	 * Each row becomes an element whose properties are the result columns, in table_number order.
	 */
	List<JDVElement> getTables(Connection conn, String owner, String name, boolean dba) throws SQLException {
		double dbVersion = this.getDBVersion();
		 // DB version where the new where clause column has been added
		double versionForWhereClause=22.4;
		
		List<JDVElement> res = new ArrayList();
		String sql = getTablesSQL(dba);
		
		 try (PreparedStatement ps = conn.prepareStatement(sql)) {
		// Fetches up to 100 rows per round trip.
		ps.setFetchSize(100);
		ps.setString(1, owner);
		ps.setString(2, name);
		 try (ResultSet rs = ps.executeQuery();) {
				int count = rs.getMetaData().getColumnCount();
				ResultSetMetaData meta = rs.getMetaData();
				
				while (rs.next()) {
					JDVElement elem = new JDVElement();
					
					for (int i = 1; i <= count; i++) {
						String cname = meta.getColumnName(i);
						String value = rs.getString(cname);
						elem.setProperty(cname, value);
					}
					
					// older DB versions do not have the WHERE clause column
					if(dbVersion < versionForWhereClause) {
						elem.removeProperty("tableFilter");
						elem.removeProperty("WHERE_CLAUSE");
					}
					
					
					elem.validate();
					elem.propsToVars();
					res.add(elem);
				}
		 	}
		}
		return res;
	}
	
	/**
	 * Imports the view's tables and serializes every table in the resulting map under
	 * "usedTables". If the map is empty, the result is "{}".
	 */
	public String getUsedTablesJSON(Connection conn, String owner, String name) throws SQLException, IOException {
		
			List<JDVElement> tables =  getTables(conn, owner, name, isDBA(conn));
				
			Map<String, Table> map = getTablesMap(conn, tables);
			
			List<Table> list = new ArrayList(map.values());
			if(	list.size() > 0) {
				try(StringWriter  sw = new StringWriter();){
					Transform.transformFromListOfObjects(list, "usedTables", sw, false);
					String res = sw.toString();
					return res;
				}
			}
		
		return "{}";
	}
	
	/**
	 * Same row-to-properties mapping as getTables, with no version filtering, ordered by
	 * table_number so columns are grouped per table.
	 */
	List<JDVElement> getColumns(Connection conn, JDVView view, boolean dba) throws SQLException {
		List<JDVElement> res = new ArrayList();
		String sql = getColumnsSQL(dba);
		
		try (PreparedStatement ps = conn.prepareStatement(sql);) {
			ps.setFetchSize(100);
		   	String schema = view.getView_owner();
		   	String name = view.getView_name();
		   	ps.setString(1, schema);
		   	ps.setString(2, name);
	        try (ResultSet rs = ps.executeQuery();) {
				int count = rs.getMetaData().getColumnCount();
				ResultSetMetaData meta = rs.getMetaData();
				
				while (rs.next()) {
					JDVElement elem = new JDVElement();
					
					for (int i = 1; i <= count; i++) {
						String cname = meta.getColumnName(i);
						String value = rs.getString(cname);
						elem.setProperty(cname, value);
					}
					elem.validate();
					elem.propsToVars();
					res.add(elem);
				}
			}
		}
		return res;
	}

	/**
	 * Link rows come back unordered. getLink scans them linearly, so order does not matter.
	 */
	List<JDVLink> getLinks(Connection conn, JDVView view, boolean dba) throws  SQLException {
		List<JDVLink> res = new ArrayList();
		
		String sql = getLinksSQL(dba);
		
		try (PreparedStatement ps = conn.prepareStatement(sql);) {
			ps.setFetchSize(100);
		   	String schema = view.getView_owner();
		   	String name = view.getView_name();
		   	ps.setString(1, schema);
		   	ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery();) {

				int count = rs.getMetaData().getColumnCount();
				ResultSetMetaData meta = rs.getMetaData();
				
				while (rs.next()) {
					JDVLink elem = new JDVLink();
					
					for (int i = 1; i <= count; i++) {
						String cname = meta.getColumnName(i);
						String value = rs.getString(cname);
						elem.setProperty(cname, value);
					}
					
					elem.validate();
					elem.propsToVars();
					res.add(elem);
				}
			}
		}
		return res;
	}

	/**
	 * Wraps the name in a single DBObject of the duality view type and runs generate. It returns
	 * null when no row exists and may throw IllegalStateException for an invalid view.
	 */
	public  JDVView getJDVView(Connection conn, String schema, String name) throws SQLException {
	
		DBObject dbo = new DBObject(true,name,OBJECT_TYPE,schema);
		List<DBObject> list = new ArrayList();
		list.add(dbo);
		
		List<PropertiesObject> res = generate(conn, list);
		if(res != null && res.size() > 0) {
			return (JDVView)res.get(0);
		}
		return null;
		
	}

	/**
	 * Reads the view row like generate but without the invalid-view check, then builds the tree.
	 * The output is assembled by string concatenation as
	 * {"objectType":"JDV_CONTEXT","view":...,"usedTables":[...]}, or "{}" when no row matches.
	 */
	public String getJDVViewAndUsedTablesDetails(Connection conn, String schema, String name)throws SQLException, IOException {
		
		boolean dba = isDBA(conn);
		String sql = getSQL(dba);
		JDVView view = null;
		try (PreparedStatement ps = conn.prepareStatement(sql);) {
			
		   	ps.setString(1, schema);
		   	ps.setString(2, name);
	        try (ResultSet rs = ps.executeQuery();) {
				int count = rs.getMetaData().getColumnCount();
				ResultSetMetaData meta = rs.getMetaData();
				
				if  (rs.next()) {
					view = new JDVView();
					
					for (int i = 1; i <= count; i++) {
						String cname = meta.getColumnName(i);
						String value = rs.getString(cname);
						view.setProperty(cname, value);
					}
					view.validate();
					view.propsToVars();
				}
			}
		}
		
		if(view != null) {
			Map<String, Table> map= buildView( conn, view, dba);
			
			String res = "{\"objectType\":\"JDV_CONTEXT\",";
			res += "\n\"view\":"+view.toJSONString(true);
			res += ",\n\"usedTables\":"+Transform.getUsedTablesAsJSONArray(map.values())+"\n}";
			return res;
		}
		return "{}";
	 }

	
	
	/**
	 * The (+) marks make the duality view side optional, so a row appears for any matching object
	 * even if it is not a duality view. Binds are owner first, then object name.
	 */
	String getSQL(boolean  dba) {
		String sql = "select o.owner VIEW_OWNER, o.object_name VIEW_NAME,  JSON_COLUMN_NAME,\r\n" + 
				"ROOT_TABLE_NAME,\r\n" + 
				"ROOT_TABLE_OWNER,\r\n" + 
				"ALLOW_INSERT,\r\n" + 
				"ALLOW_UPDATE,\r\n" + 
				"ALLOW_DELETE,\r\n" + 
				"READ_ONLY,\r\n" + 
				"JSON_SCHEMA, o.EDITIONABLE, o.status STATUS, o.EDITIONABLE EDITIONABLE  from "+(dba
							?DBA_TABLE
							:  ALL_TABLE)+" v"
				+","+(dba
						?DBA_OBJECTS
						:  ALL_OBJECTS) +" o \r\n"+
						" where O.OWNER = ? and O.OBJECT_NAME = ? \r\n"+
						" and V.VIEW_OWNER(+) = O.OWNER and V.VIEW_NAME(+) = O.OBJECT_NAME";
			
		
		return sql;
	}
	
	
	
	
	/**
	 * The constant object_type tags each row as a table. Ordering by table_number is what makes
	 * the first row the root in buildView.
	 */
	String getTablesSQL(boolean  dba) {
		String sql = "select v.*, 'TABLE' as object_type from \r\n" + 
				(dba
					?DBA_JDV_TABLES
					:  ALL_JDV_TABLES)+" v \r\n" + 
				"where view_owner = ? and view_name = ? \r\n" +
				"order by table_number";
		
		return sql;
	}
	
	/**
	 * Columns are tagged 'COLUMN' and ordered by table_number, like the tables.
	 */
	String getColumnsSQL(boolean  dba) {
		String sql = "select v.*, 'COLUMN' as object_type from \r\n" + 
				(dba
				?DBA_JDV_TAB_COLS
				:  ALL_JDV_TAB_COLS)+" v \r\n" + 
				"where view_owner = ? and view_name = ? \r\n" + 
				"order by table_number";
		
		return sql;
	}
	
	/**
	 * Only owner and view name are bound.
	 */
	String getLinksSQL(boolean  dba) {
		String sql = "select v.* from \r\n" + 
				(dba
				?DBA_JDV_LINKS
				:  ALL_JDV_LINKS)+" v \r\n" + 
				"where view_owner = ? and view_name = ? ";
		
		return sql;
	}
	
	/**
	 * Sets static design fields, obtains the design from JDVUtil, initializes an Oracle extraction
	 * handler on this connection, opens the storage design, and imports each distinct table. The
	 * map then holds every table in the design's table set, keyed by long name.
	 */
	static Map<String, Table> getTablesMap(Connection conn, List<JDVElement> tables) throws SQLException {
		Map<String, Table> map = new HashMap(); 
		Design.dmInternalsDistDir = SchemaDDLGenerator.webPath;
		MetaFileLoader.DMWEB=true;
		Design des = JDVUtil.getDesign();
		RelationalDesign relModel = des.getRelationalDesign();
		DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(des);
		handler.init(conn);
		relModel.setSelectedRDBMSSite(handler.getRDBMSSite());
		StorageDesign sd = relModel.getStorageDesign();
		sd.openStorageDesign();
		
		List<DBObject> objects = getObjectsToImport(tables);
		
		ImportLogger importLog = new ImportLogger();
		handler.generateDesign(conn  , objects , importLog);
		TableSet ts = relModel.getTableSet();
		for(int i = 0 ; i < ts.size(); i++) {
			Table t= ts.getElement(i);
			map.put(t.getLongName(), t);
		}
		
		
		
		return map;
	}
	
	
	/**
	 * Elements whose long name has no imported table keep whatever table they had.
	 */
	private void setDesignTables(List<JDVElement> tables, Map<String, Table> map) {
		
		for(JDVElement el : tables) {
			Table t  =  map.get(el.getLongName());
			if(t != null) {
				el.setTable(t);
			}
		}
		
		
	}
	
	
	/**
	 * A table used at several table numbers is imported once, in first-seen order.
	 */
	private static List<DBObject> getObjectsToImport(List<JDVElement> tables) {
		List<DBObject> res = new ArrayList();
		Set<String> set = new HashSet();
		
		for(JDVElement el: tables) {
			if(!set.contains(el.getLongName())) {
				res.add(new DBObject(true, el.getTable_name(), "TABLE",el.getTable_owner()));
				set.add(el.getLongName());
			}
		}
		return  res;
	}
	
	
}
