/*
 * Marker subtype of BaseFunction with an empty body and no extra members.
 */
package app.callback;

import app.function.BaseFunction;

public interface ErrorHandler extends BaseFunction {
}
