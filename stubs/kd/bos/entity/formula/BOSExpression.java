/*
 * Stand-in for the business platform's formula expression: it reads only the variable names of
 * an expression, which is all its callers ask of it.
 */
package kd.bos.entity.formula;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BOSExpression {

    /** String literals, numbers, and names with the "(" that makes a name a function's. */
    private static final Pattern TOKEN =
            Pattern.compile("\"[^\"]*\"|'[^']*'|\\d+(?:\\.\\d+)?|([A-Za-z_][A-Za-z0-9_]*)\\s*(\\()?");

    private static final List<String> WORDS = Arrays.asList("and", "or", "not", "true", "false", "null");

    private final String expression;

    public BOSExpression(String expression) {
        this.expression = expression;
    }

    public Set<String> getVars() {
        Set<String> vars = new LinkedHashSet<>();
        Matcher matcher = TOKEN.matcher(expression == null ? "" : expression);
        while (matcher.find()) {
            String name = matcher.group(1);
            if (name != null && matcher.group(2) == null && !WORDS.contains(name.toLowerCase())) {
                vars.add(name);
            }
        }
        return vars;
    }
}
