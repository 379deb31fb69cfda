/*
 * Adds external, infix, inline, operator and suspend queries to a Callable that is also a
 * FunctionMarker.
 */
package reflection;

import functions.FunctionMarker;

public interface Decoder extends Callable, FunctionMarker {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
