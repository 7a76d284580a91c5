import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import oracle.dbtools.db.StandInServer;
import oracle.dbtools.jdv.dbimport.DBMExtractionHandlerJDV;
import oracle.dbtools.jdv.dbimport.MOHJDViewHandler;
import oracle.dbtools.jdv.ddl.GqlGenerator;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;

/**
 * Runs a setup script on an in-memory stand-in database, reads the duality view named on the command
 * line (owner PUBLIC) and prints its JSON with its used tables and the DDL made from the view's JSON.
 */
public class JdvExample {
    public static void main(String[] args) throws Exception {
        try (Connection conn = StandInServer.connect("jdbc:h2:mem:jdv")) {
            ScriptExecutor setup = new ScriptExecutor(Files.readString(Path.of(args[0])), conn);
            setup.setOut(OutputStream.nullOutputStream());
            setup.run();
            MOHJDViewHandler handler = new MOHJDViewHandler(new DBMExtractionHandlerJDV(conn));
            JDVView view = handler.getJDVView(conn, "PUBLIC", args[1]);
            if (view == null) {
                System.out.println("No view PUBLIC." + args[1]);
                return;
            }
            System.out.println(handler.getJDVViewAndUsedTablesDetails(conn, "PUBLIC", args[1]));
            System.out.println(GqlGenerator.getViewDefinition(view.toJSONString(false), true, true));
        } catch (IllegalStateException e) {
            System.out.println(e.getMessage());
        }
    }
}
