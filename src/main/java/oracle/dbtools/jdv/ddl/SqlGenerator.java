package oracle.dbtools.jdv.ddl;

import oracle.dbtools.jdv.model.JDVView;

public class SqlGenerator {

    /**
     * For example, owner HR, name EMP_DV and comment It's give
     * "COMMENT ON TABLE hr.emp_dv IS 'It''s';".
     */
    public static String getCommentDDL(JDVView view, boolean checkMixedCase) {
        String name = (view.getView_owner() != null ? GqlGenerator.getName(view.getView_owner(), true) + "." : "")
                + GqlGenerator.getName(view.getView_name(), checkMixedCase);
        return "COMMENT ON TABLE " + name + " IS '" + view.getProperty(JDVView.COMMENT_IN_RDBMS).replace("'", "''") + "';";
    }
}
