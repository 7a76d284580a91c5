// Stand-in for the script engine's command parser: rules of words, variables, sequences, choices,
// optional parts and references to other rules, matched against the words of a typed line.
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

public class Grammar {

    /** Makes a rule's data from its matched node. */
    public interface Constructor {
        Object create(Node node, TransformContext context, Environment environment);
    }

    /** A match: the node and the index of the first word after it. */
    record Match(Node node, int end) {
    }

    public abstract static class Expr {
        public Expr helpId() {
            return this;
        }

        /** Every way this matches the words from start on. */
        abstract List<Match> match(Grammar grammar, List<String> words, int start);
    }

    public static class Rule {
        final Id id;
        Expr expr;

        Rule(Id id) {
            this.id = id;
        }

        public Rule helpId() {
            return this;
        }

        public Rule eq(Expr expr) {
            this.expr = expr;
            return this;
        }
    }

    static Expr word(String text) {
        String name = text.replace("'", "");
        int shortest = text.indexOf('\'') < 0 ? name.length() : text.indexOf('\'');
        return new Expr() {
            List<Match> match(Grammar grammar, List<String> words, int start) {
                grammar.reached(start);
                String typed = start < words.size() ? words.get(start).toUpperCase(Locale.ROOT) : "";
                if (typed.length() >= shortest && name.toUpperCase(Locale.ROOT).startsWith(typed)) {
                    return List.of(new Match(new Node(List.of(), () -> name), start + 1));
                }
                return List.of();
            }
        };
    }

    static Expr var(String name) {
        return new Expr() {
            List<Match> match(Grammar grammar, List<String> words, int start) {
                grammar.reached(start);
                return start < words.size() ? List.of(new Match(new Node(List.of(), () -> words.get(start)), start + 1))
                        : List.of();
            }
        };
    }

    static Expr seq(Expr... exprs) {
        return new Expr() {
            List<Match> match(Grammar grammar, List<String> words, int start) {
                List<Match> res = List.of(new Match(new Node(List.of(), () -> null), start));
                for (Expr expr : exprs) {
                    List<Match> next = new ArrayList<>();
                    for (Match m : res) {
                        for (Match part : expr.match(grammar, words, m.end())) {
                            List<Node> children = new ArrayList<>(m.node().getChildNodes());
                            children.add(part.node());
                            next.add(new Match(new Node(children, () -> null), part.end()));
                        }
                    }
                    res = next;
                }
                return res;
            }
        };
    }

    static Expr choice(Expr... exprs) {
        return new Expr() {
            List<Match> match(Grammar grammar, List<String> words, int start) {
                List<Match> res = new ArrayList<>();
                for (Expr expr : exprs) {
                    res.addAll(expr.match(grammar, words, start));
                }
                return res;
            }
        };
    }

    /** Optional: when absent, a node whose value is null keeps the sequence's indices. */
    static Expr qmark(Expr expr) {
        return new Expr() {
            List<Match> match(Grammar grammar, List<String> words, int start) {
                List<Match> res = new ArrayList<>(expr.match(grammar, words, start));
                res.add(new Match(new Node(List.of(), () -> null), start));
                return res;
            }
        };
    }

    static Expr ref(Constructor constructor, Id id) {
        return new Expr() {
            List<Match> match(Grammar grammar, List<String> words, int start) {
                List<Match> res = new ArrayList<>();
                for (Match m : grammar.rules.get(id).expr.match(grammar, words, start)) {
                    res.add(new Match(new Node(List.of(m.node()),
                            () -> constructor.create(m.node(), new TransformContext(), new Environment())), m.end()));
                }
                return res;
            }
        };
    }

    private final Map<Id, Rule> rules = new HashMap<>();
    private Rule start;
    private Class<?> dataType = Object.class;
    private int reached;

    private void reached(int index) {
        reached = Math.max(reached, index);
    }

    /** The data of the first rule's match of all the words; a line it does not match throws. */
    Object parse(List<String> words) {
        reached = 0;
        for (Match m : start.expr.match(this, words, 0)) {
            if (m.end() == words.size() && dataType.isInstance(m.node().getValue())) {
                return m.node().getValue();
            }
        }
        if (reached < words.size()) {
            throw new IllegalArgumentException("Unexpected word: " + words.get(reached));
        }
        throw new IllegalArgumentException("Incomplete command: " + String.join(" ", words));
    }

    public static class Builder {
        private final Grammar grammar = new Grammar();

        public Builder required() {
            return this;
        }

        public Builder dataType(Class<?> type) {
            grammar.dataType = type;
            return this;
        }

        public Builder add(Rule rule) {
            grammar.rules.put(rule.id, rule);
            if (grammar.start == null) {
                grammar.start = rule;
            }
            return this;
        }

        public Grammar build() {
            return grammar;
        }
    }
}
