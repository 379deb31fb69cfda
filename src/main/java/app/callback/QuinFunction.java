package app.callback;

import app.function.BaseFunction;

/**
 * Function which takes five arguments.
 */
public interface QuinFunction extends BaseFunction {

    /**
     * Function which takes five arguments.
     */
    Object invoke(Object first, Object second, Object third, Object fourth, Object fifth);

}
