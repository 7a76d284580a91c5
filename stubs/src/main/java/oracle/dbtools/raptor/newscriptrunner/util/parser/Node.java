// Stand-in for the script engine's command parser: a matched part of a typed line.
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;
import java.util.function.Supplier;

public class Node {
    private final List<Node> children;
    private Supplier<Object> value;

    Node(List<Node> children, Supplier<Object> value) {
        this.children = children;
        this.value = value;
    }

    /** The nodes of a sequence's elements, in the sequence's order. */
    public List<Node> getChildNodes() {
        return children;
    }

    /**
     * A word's value is the word as the grammar writes it, a variable's the typed text, a reference's
     * what its constructor made of the rule's node (made once, when first asked for).
     */
    public Object getValue() {
        Object res = value.get();
        value = () -> res;
        return res;
    }
}
