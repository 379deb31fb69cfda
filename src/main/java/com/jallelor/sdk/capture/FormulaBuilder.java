/*
 * Parses and evaluates in one pass by precedence climbing. parse reads an operand, then keeps
 * taking binary operators that bind tighter than its caller's bound, applying each as it goes, so
 * no tree is built. The text and read position live in fields that evaluate resets and the helpers
 * advance. Registered functions, operators, constants and variables persist across calls, so a
 * variable set once applies to later expressions too.
 */
package com.jallelor.sdk.capture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the lighting expressions that the server sends: numbers, variables and constants,
 * + - * / ^, unary minus, parentheses, the functions added with addFunction (arguments separated
 * by commas) and the one-character operators added with addOperator. An expression that does not
 * parse, or names an unknown variable or function, throws ImageException.
 */
final class FormulaBuilder {
    /** Hands a function its arguments, one value a call, in the order they are written. */
    interface Sampler {
        /**
         * Each call returns the next argument in written order; asking past the last one throws
         * ImageException, while arguments never asked for are dropped without error.
         */
        double nextValue();
    }

    interface Function {
        /**
         * Gets the name it was called under with a Sampler over its arguments, so one Function can
         * be registered under several names.
         */
        double apply(String name, Sampler arguments);
    }

    interface Evaluator {
        double apply(double left, char symbol, double right);
    }

    /**
     * A binary operator (kind 'B', 66) with its left and right binding powers: equal powers group
     * from the left. A unary operator is a prefix and gets 0 as its left operand.
     */
    static final class Operator {
        final char symbol;
        final int leftPrecedence;
        final int rightPrecedence;
        final int kind;
        /**
         * Unary operators go to a separate map, so one symbol such as '-' can be both prefix and
         * binary.
         */
        final boolean unary;
        final Evaluator evaluator;

        Operator(char symbol, int leftPrecedence, int rightPrecedence, int kind, boolean unary, Evaluator evaluator) {
            this.symbol = symbol;
            this.leftPrecedence = leftPrecedence;
            this.rightPrecedence = rightPrecedence;
            this.kind = kind;
            this.unary = unary;
            this.evaluator = evaluator;
        }
    }

    private final Map<String, Function> functions = new HashMap<>();
    private final Map<Character, Operator> operators = new HashMap<>();
    private final Map<Character, Operator> prefixOperators = new HashMap<>();
    private final Map<String, Double> constants = new HashMap<>();
    private final Map<String, Double> variables = new HashMap<>();
    /**
     * Reset by evaluate; parse, parseOperand, callFunction, expect and skipSpaces all read and
     * advance position.
     */
    private String text;
    private int position;

    FormulaBuilder() {
        // Equal powers group from the left: in 1-2-3 the inner parse(20) stops at the second '-'
        // since 20 is not above 20, giving (1-2)-3 = -4.
        addOperator(new Operator('+', 20, 20, 'B', false, (left, op, right) -> left + right));
        addOperator(new Operator('-', 20, 20, 'B', false, (left, op, right) -> left - right));
        addOperator(new Operator('*', 30, 30, 'B', false, (left, op, right) -> left * right));
        // Plain double division, so 1/0 gives Infinity rather than an error.
        addOperator(new Operator('/', 30, 30, 'B', false, (left, op, right) -> left / right));
        // A right power below the left one groups ^ from the right: in 2^3^2 the inner parse(39)
        // takes the second '^' since 40 > 39, giving 2^9 = 512.
        addOperator(new Operator('^', 40, 39, 'B', false, (left, op, right) -> Math.pow(left, right)));
        // Binds between * and ^: -2^2 reads 2^2 first since 40 > 35, giving -4, while -2*3 stops
        // before '*' since 30 is not above 35, giving (-2)*3.
        addOperator(new Operator('-', 35, 35, 'U', true, (left, op, right) -> -right));
    }

    FormulaBuilder addFunction(String name, Function function) {
        functions.put(name, function);
        return this;
    }

    FormulaBuilder addOperator(Operator operator) {
        (operator.unary ? prefixOperators : operators).put(operator.symbol, operator);
        return this;
    }

    FormulaBuilder setConstant(String name, double value) {
        constants.put(name, value);
        return this;
    }

    FormulaBuilder setVariable(String name, double value) {
        // Checked before constants, so a variable hides a constant of the same name.
        variables.put(name, value);
        return this;
    }

    /**
     * Synchronized because the parse keeps its text and position in fields that concurrent calls
     * would overwrite.
     */
    synchronized double evaluate(String expression) {
        if (expression == null) {
            throw new ImageException("No expression");
        }
        text = expression;
        position = 0;
        double value = parse(0);
        skipSpaces();
        // Anything parse(0) left unread is an error: in "1)" or "1 2" parsing stops at the ')' or
        // '2', since neither is an operator.
        if (position < text.length()) {
            throw new ImageException("Unexpected '" + text.charAt(position) + "' at " + position);
        }
        return value;
    }

    private double parse(int minPrecedence) {
        double left = parseOperand();
        while (true) {
            skipSpaces();
            if (position >= text.length()) {
                return left;
            }
            Operator operator = operators.get(text.charAt(position));
            // An unknown character, or an operator binding no tighter than the bound, hands the
            // operand back to the caller.
            if (operator == null || operator.leftPrecedence <= minPrecedence) {
                return left;
            }
            position++;
            left = operator.evaluator.apply(left, operator.symbol, parse(operator.rightPrecedence));
        }
    }

    private double parseOperand() {
        skipSpaces();
        if (position >= text.length()) {
            throw new ImageException("Unexpected end of " + text);
        }
        char c = text.charAt(position);
        Operator prefix = prefixOperators.get(c);
        if (prefix != null) {
            position++;
            return prefix.evaluator.apply(0, c, parse(prefix.rightPrecedence));
        }
        if (c == '(') {
            position++;
            double value = parse(0);
            expect(')');
            return value;
        }
        // A number is a run of digits and dots: "1.2.3" fails parseDouble and throws, and in "1e5"
        // the number ends at 'e', which evaluate then rejects.
        if (Character.isDigit(c) || c == '.') {
            int start = position;
            while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.')) {
                position++;
            }
            try {
                return Double.parseDouble(text.substring(start, position));
            } catch (NumberFormatException e) {
                throw new ImageException("Bad number " + text.substring(start, position));
            }
        }
        if (Character.isLetter(c) || c == '_') {
            int start = position;
            while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '_')) {
                position++;
            }
            String name = text.substring(start, position);
            skipSpaces();
            // A name followed by '(', even after spaces, is a call; otherwise it is looked up as a
            // variable, then as a constant.
            if (position < text.length() && text.charAt(position) == '(') {
                return callFunction(name);
            }
            Double value = variables.containsKey(name) ? variables.get(name) : constants.get(name);
            if (value == null) {
                throw new ImageException("Unknown variable " + name);
            }
            return value;
        }
        throw new ImageException("Unexpected '" + c + "' at " + position);
    }

    private double callFunction(String name) {
        Function function = functions.get(name);
        if (function == null) {
            throw new ImageException("Unknown function " + name);
        }
        // Steps past '('; "f()" gives no arguments, otherwise each comma-separated argument is a
        // full expression parsed with bound 0.
        position++;
        List<Double> arguments = new ArrayList<>();
        skipSpaces();
        if (position < text.length() && text.charAt(position) == ')') {
            position++;
        } else {
            while (true) {
                arguments.add(parse(0));
                skipSpaces();
                if (position < text.length() && text.charAt(position) == ',') {
                    position++;
                    continue;
                }
                expect(')');
                break;
            }
        }
        // An array so the lambda can advance its index; it restarts at 0 for each call.
        int[] next = {0};
        return function.apply(name, () -> {
            if (next[0] >= arguments.size()) {
                throw new ImageException(name + " takes more arguments");
            }
            return arguments.get(next[0]++);
        });
    }

    private void expect(char c) {
        skipSpaces();
        if (position >= text.length() || text.charAt(position) != c) {
            throw new ImageException("Expected '" + c + "' at " + position);
        }
        position++;
    }

    private void skipSpaces() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }
}
