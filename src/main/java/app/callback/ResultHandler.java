/*
 * Carries BaseFunction's members only; its own body declares nothing.
 */
package app.callback;

import app.function.BaseFunction;

public interface ResultHandler extends BaseFunction {
}
