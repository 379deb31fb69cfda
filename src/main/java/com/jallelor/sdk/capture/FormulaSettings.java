package com.jallelor.sdk.capture;

/**
 * The lighting expressions that the session's settings carry, one a formula of FormulaEvaluator,
 * and the short descriptions shown beside them in the debug text.
 */
public interface FormulaSettings {
    String sampleExpression();

    String stableExpression();

    String sliceExpression();

    String linearExpression();

    String blockedExpression();

    String invertedExpression();

    String gainExpression();

    String extendedExpression();

    String tcDescription();

    String tfDescription();

    String tbDescription();

    String sdDescription();

    String evDescription();

    String suDescription();

    String slDescription();

    String clDescription();
}
