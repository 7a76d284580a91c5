package oracle.dbtools.jdv.ddl;

import java.util.Locale;

import oracle.dbtools.jdv.model.JDVView;

public class SqlGenerator {

    /**
     * For example, owner HR, name EMP_DV and comment It's give
     * "COMMENT ON TABLE hr.emp_dv IS 'It''s';".
     */
    public static String getCommentDDL(JDVView view, boolean checkMixedCase) {
        String name = (view.getView_owner() != null ? getName(view.getView_owner(), true) + "." : "")
                + getName(view.getView_name(), checkMixedCase);
        return "COMMENT ON TABLE " + name + " IS '" + view.getProperty(JDVView.COMMENT_IN_RDBMS).replace("'", "''") + "';";
    }

    private static String getName(String name, boolean checkMixedCase) {
        if (!Quoting.isValidIdentifier(name) || (checkMixedCase && Quoting.isMixedCase(name))) {
            return Quoting.isQuoted(name) ? name : "\"" + name + "\"";
        }
        return name.toLowerCase(Locale.ROOT);
    }
}
