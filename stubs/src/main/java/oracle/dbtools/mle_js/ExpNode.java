// Stand-in for the script engine's expression nodes: only the indented text builder StringAdd.
package oracle.dbtools.mle_js;

public class ExpNode {

    public static class StringAdd {
        private static final String TAB = "  ";
        private final StringBuilder text = new StringBuilder();

        public StringAdd addText(String s) {
            text.append(s);
            return this;
        }

        public StringAdd addTabs(String s, int tabs) {
            return addText(TAB.repeat(Math.max(0, tabs))).addText(s);
        }

        public StringAdd addNL() {
            return addText("\n");
        }

        public StringAdd addNL_Tabs(String s, int tabs) {
            return addNL().addTabs(s, tabs);
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }
}
