package app.callback;

import app.function.BaseFunction;

/**
 * Function which takes four arguments.
 */
public interface QuadFunction extends BaseFunction {

    /**
     * Function which takes four arguments.
     */
    Object invoke(Object first, Object second, Object third, Object fourth);

}
