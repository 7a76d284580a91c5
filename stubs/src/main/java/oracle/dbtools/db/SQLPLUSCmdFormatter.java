// Stand-in for the host's result formatter: column headings, an underline and the rows, in columns.
package oracle.dbtools.db;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SQLPLUSCmdFormatter {

    public SQLPLUSCmdFormatter(ScriptRunnerContext ctx) {
    }

    public void formatResults(OutputStream out, ResultSet rs, String sql) throws SQLException, IOException {
        ResultSetMetaData meta = rs.getMetaData();
        int count = meta.getColumnCount();
        List<String[]> rows = new ArrayList<>();
        String[] heading = new String[count];
        int[] widths = new int[count];
        for (int i = 0; i < count; i++) {
            heading[i] = meta.getColumnLabel(i + 1);
            widths[i] = heading[i].length();
        }
        while (rs.next()) {
            String[] row = new String[count];
            for (int i = 0; i < count; i++) {
                row[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
                widths[i] = Math.max(widths[i], row[i].length());
            }
            rows.add(row);
        }
        rs.close();
        StringBuilder sb = new StringBuilder(System.lineSeparator());
        String[] underline = new String[count];
        for (int i = 0; i < count; i++) {
            underline[i] = "-".repeat(widths[i]);
        }
        rows.add(0, underline);
        rows.add(0, heading);
        for (String[] row : rows) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < count; i++) {
                line.append(i == 0 ? "" : " ").append(String.format("%-" + widths[i] + "s", row[i]));
            }
            sb.append(line.toString().stripTrailing()).append(System.lineSeparator());
        }
        out.write((sb + System.lineSeparator()).getBytes(ScriptRunnerContext.getOutputEncoding()));
        out.flush();
    }
}
