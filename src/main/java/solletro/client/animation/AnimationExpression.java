/*
 * The expression language of the bindings' conditions, weights and variables: numbers, true and
 * false, names such as var.speed, varb.moving or sprint_elapsed (case-insensitive), + - * /,
 * parentheses, < <= > >= == !=, && || ! and smoothstep(a, b, x). Booleans are 1 and 0, and any
 * nonzero value counts as true. compile parses once into a tree of Expressions and never throws:
 * a source it cannot read is logged with its label and gives null.
 */
package solletro.client.animation;

import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance parses one lowercased source once, moving position forward through it. The methods
 * from or down to primary go from the loosest operator to the tightest, and each level reads its
 * operands from the next tighter one. Each level loops so that chains group to the left.
 */
final class AnimationExpression {
    private static final Logger LOGGER = LoggerFactory.getLogger(AnimationExpression.class);
    private final String source;
    /**
     * The index of the next unread character. peek moves it past whitespace, accept and expect
     * move it past a token, and primary and number move it past a name or a number.
     */
    private int position;

    /** A compiled expression. Names are looked up lowercased, and a missing name reads as 0. */
    interface Expression {
        float evaluate(Map<String, Float> values);
    }

    private interface Operator {
        float apply(float left, float right);
    }

    private AnimationExpression(String source) {
        this.source = source;
    }

    /**
     * A null source gives null without logging. Parsing starts at the loosest level. Any input
     * left after a whole expression is an error: "1 2" reads 1, then peek finds '2' and the source
     * is logged and dropped.
     */
    static Expression compile(String source, String label) {
        if (source == null) return null;
        try {
            AnimationExpression parser = new AnimationExpression(source.toLowerCase(Locale.ROOT));
            Expression expression = parser.or();
            if (parser.peek() != 0) throw parser.error("unexpected '" + parser.peek() + "'");
            return expression;
        } catch (RuntimeException e) {
            LOGGER.warn("Ignoring the animation expression \"{}\" ({}): {}", source, label, e.getMessage());
            return null;
        }
    }

    private Expression or() {
        Expression left = and();
        while (accept("||")) left = binary(left, and(), (a, b) -> a != 0.0F || b != 0.0F ? 1.0F : 0.0F);
        return left;
    }

    private Expression and() {
        Expression left = equality();
        while (accept("&&")) left = binary(left, equality(), (a, b) -> a != 0.0F && b != 0.0F ? 1.0F : 0.0F);
        return left;
    }

    private Expression equality() {
        Expression left = comparison();
        while (true) {
            // Floats are compared exactly, so 0.1 + 0.2 == 0.3 is false in float arithmetic.
            if (accept("==")) left = binary(left, comparison(), (a, b) -> a == b ? 1.0F : 0.0F);
            else if (accept("!=")) left = binary(left, comparison(), (a, b) -> a != b ? 1.0F : 0.0F);
            else return left;
        }
    }

    private Expression comparison() {
        Expression left = additive();
        while (true) {
            // "<=" and ">=" must be tried before "<" and ">". Otherwise "a <= b" would take "<"
            // and then fail at the "=" as an unexpected character.
            if (accept("<=")) left = binary(left, additive(), (a, b) -> a <= b ? 1.0F : 0.0F);
            else if (accept(">=")) left = binary(left, additive(), (a, b) -> a >= b ? 1.0F : 0.0F);
            else if (accept("<")) left = binary(left, additive(), (a, b) -> a < b ? 1.0F : 0.0F);
            else if (accept(">")) left = binary(left, additive(), (a, b) -> a > b ? 1.0F : 0.0F);
            else return left;
        }
    }

    private Expression additive() {
        Expression left = multiplicative();
        while (true) {
            // Grouping is to the left: "8 - 2 - 1" builds (8 - 2) - 1, which is 5.
            if (accept("+")) left = binary(left, multiplicative(), Float::sum);
            else if (accept("-")) left = binary(left, multiplicative(), (a, b) -> a - b);
            else return left;
        }
    }

    private Expression multiplicative() {
        Expression left = unary();
        while (true) {
            // Float division never throws. For example, 1 / 0 gives Infinity, and 0 / 0 gives NaN,
            // which compares false against everything.
            if (accept("*")) left = binary(left, unary(), (a, b) -> a * b);
            else if (accept("/")) left = binary(left, unary(), (a, b) -> a / b);
            else return left;
        }
    }

    private Expression unary() {
        // The recursion allows stacked prefixes such as "!!x" or "- -x". A minus here is a sign
        // only because it comes where an operand starts.
        if (accept("!")) {
            Expression operand = unary();
            return values -> operand.evaluate(values) == 0.0F ? 1.0F : 0.0F;
        }
        if (accept("-")) {
            Expression operand = unary();
            return values -> -operand.evaluate(values);
        }
        return primary();
    }

    private Expression primary() {
        char next = peek();
        if (accept("(")) {
            Expression inner = or();
            expect(')');
            return inner;
        }
        // A leading dot starts a number, so ".5" reads as 0.5.
        if (Character.isDigit(next) || next == '.') return number();
        if (!Character.isLetter(next) && next != '_') throw error(next == 0 ? "unexpected end" : "unexpected '" + next + "'");
        int start = position;
        while (position < source.length() && (Character.isLetterOrDigit(source.charAt(position)) || source.charAt(position) == '_' || source.charAt(position) == '.')) position++;
        String name = source.substring(start, position);
        if (name.equals("true")) return values -> 1.0F;
        if (name.equals("false")) return values -> 0.0F;
        // A name directly followed by "(" is a call. Only smoothstep exists, and it takes exactly
        // three comma-separated arguments.
        if (accept("(")) {
            if (!name.equals("smoothstep")) throw error("unknown function " + name);
            Expression from = or();
            expect(',');
            Expression to = or();
            expect(',');
            Expression value = or();
            expect(')');
            return values -> smoothstep(from.evaluate(values), to.evaluate(values), value.evaluate(values));
        }
        // The name is captured lowercased, to match keys that are also lowercase.
        return values -> values.getOrDefault(name, 0.0F);
    }

    private Expression number() {
        int start = position;
        while (position < source.length() && (Character.isDigit(source.charAt(position)) || source.charAt(position) == '.')) position++;
        // An exponent, as Float.toString writes small numbers: 1.0e-4.
        if (position < source.length() && source.charAt(position) == 'e') {
            // mark keeps the index of the 'e'. If no digits follow it, the 'e' stays unread: "2e"
            // reads 2, and the leftover e then fails as unexpected input.
            int mark = position++;
            if (position < source.length() && (source.charAt(position) == '-' || source.charAt(position) == '+')) position++;
            if (position < source.length() && Character.isDigit(source.charAt(position))) {
                while (position < source.length() && Character.isDigit(source.charAt(position))) position++;
            } else {
                position = mark;
            }
        }
        try {
            // The scan takes any run of digits and dots, so "1.2.3" or a lone "." reaches this
            // point and fails as a bad number.
            float value = Float.parseFloat(source.substring(start, position));
            return values -> value;
        } catch (NumberFormatException e) {
            throw error("bad number " + source.substring(start, position));
        }
    }

    /** Hermite step between the edges; equal edges give a hard step at them. */
    private static float smoothstep(float from, float to, float value) {
        // With equal edges at 2, value 2 gives 1 and value 1.9 gives 0.
        if (to <= from) return value < from ? 0.0F : 1.0F;
        // For example, from 0, to 10 and value 5 give t = 0.5, and 0.25 * (3 - 1) is 0.5. Values
        // below 0 or above 10 clamp to 0 or 1.
        float t = Math.clamp((value - from) / (to - from), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    private static Expression binary(Expression left, Expression right, Operator operator) {
        return values -> operator.apply(left.evaluate(values), right.evaluate(values));
    }

    /** The next non-space character, or 0 at the end. */
    private char peek() {
        while (position < source.length() && Character.isWhitespace(source.charAt(position))) position++;
        return position < source.length() ? source.charAt(position) : 0;
    }

    private boolean accept(String token) {
        // peek is called here only to skip the whitespace before the token.
        peek();
        if (!source.startsWith(token, position)) return false;
        // A lone ! must not eat the start of !=.
        if (token.equals("!") && source.startsWith("!=", position)) return false;
        position += token.length();
        return true;
    }

    private void expect(char token) {
        // Because expect goes through peek, spaces before ")" or "," are allowed.
        if (peek() != token) throw error("expected '" + token + "'");
        position++;
    }

    private IllegalArgumentException error(String message) {
        // The index counts characters in the lowercased source, at the point where parsing
        // stopped.
        return new IllegalArgumentException(message + " at " + position);
    }
}
