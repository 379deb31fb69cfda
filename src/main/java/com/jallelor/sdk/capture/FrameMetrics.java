/*
 * Record of one frame's measurements: 17 primitive doubles, 8 primitive flags, 14 nullable Double
 * values and one mutable flag. The constructor copies its 39 arguments by position into the
 * matching fields, so callers must pass the doubles and booleans in the exact interleaved order.
 */
package com.jallelor.sdk.capture;

public final class FrameMetrics {
    /**
     * The only non-final field. The constructor never sets it, so it starts false and can be
     * changed later by whoever holds the instance.
     */
    public boolean flagValid;
    public final double metric1;
    public final double metric2;
    public final double metric3;
    public final double metric4;
    public final double metric5;
    public final double metric6;
    public final double metric7;
    public final double metric8;
    public final boolean flag1;
    public final double metric9;
    public final boolean flag2;
    public final double metric10;
    public final double metric11;
    public final double metric12;
    public final boolean flag3;
    public final double metric13;
    public final double metric14;
    public final double metric15;
    public final boolean flag4;
    public final boolean flag5;
    public final boolean flag6;
    public final double metric16;
    public final boolean flag7;
    public final boolean flag8;
    public final double metric17;
    /**
     * These boxed values may be null, so unboxing one into a primitive double without a check
     * throws NullPointerException.
     */
    public final Double optionalMetric1;
    public final Double optionalMetric2;
    public final Double optionalMetric3;
    public final Double optionalMetric4;
    public final Double optionalMetric5;
    public final Double optionalMetric6;
    public final Double optionalMetric7;
    public final Double optionalMetric8;
    public final Double optionalMetric9;
    public final Double optionalMetric10;
    public final Double optionalMetric11;
    public final Double optionalMetric12;
    public final Double optionalMetric13;
    public final Double optionalMetric14;

    /**
     * Parameters map by position: d through d17 go to metric1 through metric17 with z through z8
     * into flag1 through flag8 between them, and d18 through d31 go to optionalMetric1 through
     * optionalMetric14. Swapping two adjacent doubles still compiles but stores the values in the
     * wrong fields.
     */
    public FrameMetrics(double d, double d2, double d3, double d4, double d5, double d6, double d7, double d8, boolean z, double d9, boolean z2, double d10, double d11, double d12, boolean z3, double d13, double d14, double d15, boolean z4, boolean z5, boolean z6, double d16, boolean z7, boolean z8, double d17, Double d18, Double d19, Double d20, Double d21, Double d22, Double d23, Double d24, Double d25, Double d26, Double d27, Double d28, Double d29, Double d30, Double d31) {
        this.metric1 = d;
        this.metric2 = d2;
        this.metric3 = d3;
        this.metric4 = d4;
        this.metric5 = d5;
        this.metric6 = d6;
        this.metric7 = d7;
        this.metric8 = d8;
        this.flag1 = z;
        this.metric9 = d9;
        this.flag2 = z2;
        this.metric10 = d10;
        this.metric11 = d11;
        this.metric12 = d12;
        this.flag3 = z3;
        this.metric13 = d13;
        this.metric14 = d14;
        this.metric15 = d15;
        this.flag4 = z4;
        this.flag5 = z5;
        this.flag6 = z6;
        this.metric16 = d16;
        this.flag7 = z7;
        this.flag8 = z8;
        this.metric17 = d17;
        this.optionalMetric1 = d18;
        this.optionalMetric2 = d19;
        this.optionalMetric3 = d20;
        this.optionalMetric4 = d21;
        this.optionalMetric5 = d22;
        this.optionalMetric6 = d23;
        this.optionalMetric7 = d24;
        this.optionalMetric8 = d25;
        this.optionalMetric9 = d26;
        this.optionalMetric10 = d27;
        this.optionalMetric11 = d28;
        this.optionalMetric12 = d29;
        this.optionalMetric13 = d30;
        this.optionalMetric14 = d31;
    }
}
