/*
 * Evaluates configurable text expressions over camera parameters, a sensor reading, two smoothed
 * sample streams and a histogram to derive capture flags, a gain and a slice value. Callers feed
 * state through applyParams, updateScale, setCurve and pushSample, then call computeMetrics, which
 * runs the slice, sample, linear, blocked, inverted and gain expressions in a fixed order and
 * stores a FrameMetrics snapshot. updateStable and updateExtended each evaluate their own
 * expression with the time variable p. holdCurrentValues freezes the histogram and smoothed value
 * that ho and so read. All variables are refreshed from the fields before each evaluation, and
 * every entry point except describeState synchronizes on the instance.
 */
package com.jallelor.sdk.capture;

import android.content.Context;
import android.text.TextUtils;

import com.jallelor.sdk.cameray.CameraParams;
import com.jallelor.sdk.cameray.CameraSensor;
import com.jallelor.sdk.ErrorFormatter;
import com.jallelor.sdk.utils.NumberUtils;
import com.jallelor.sdk.utils.Smoother;

import java.util.Locale;

public class FormulaEvaluator {
    private FormulaBuilder blockedFormula;
    private FormulaBuilder linearFormula;
    private FormulaBuilder invertedFormula;
    private FormulaBuilder stableFormula;
    private FormulaBuilder gainFormula;
    private FormulaBuilder sliceFormula;
    private FormulaBuilder extendedFormula;
    private FormulaBuilder sampleFormula;
    private BlueHistogram cachedFormula;
    private BlueHistogram currentFormula;
    /**
     * smootherA collects accepted results of the sample expression and backs variable c and the
     * log2 fallback for the slice values; smootherB collects pushSample values and backs s and
     * decides whether h and ho can answer.
     */
    private final Smoother smootherA = new Smoother(0.4d);
    private final Smoother smootherB = new Smoother(0.4d);
    /**
     * Held copy of smootherB's value, set by holdCurrentValues; while null, so and ho fall back to
     * the live smoothed value.
     */
    private Double lastValue = null;
    /**
     * These starting values equal the fallbacks applyParams uses for null fields, so state before
     * the first applyParams matches state after one with empty fields.
     */
    private double minRate = 0.01d;
    private double measuredA = 0.0d;
    private double logValue = 0.0d;
    private double exponent = 1.8d;
    private double upperLimit = 100.0d;
    private double scale = 0.0d;
    private CameraParams params = null;
    /**
     * Record whether upperLimit, exponent and minRate came from params rather than defaults; they
     * are only copied into the snapshot.
     */
    private boolean hasDirect = false;
    private boolean hasWide = false;
    private boolean hasNarrow = false;
    private double outputRate = 0.0d;
    private double sliceWidth = 0.0d;
    private double sliceHeight = 0.0d;
    private boolean isLinearFlag = false;
    private boolean isBlockedFlag = false;
    private boolean isInvertedFlag = false;
    private double gain = 1.0d;
    private boolean isExtendedFlag = false;
    private boolean isStableFlag = false;
    private double lastTimeSeconds = 0.0d;
    private FrameMetrics snapshot = null;
    private final Context context;
    private final CameraSensor sensor;
    private final FormulaSettings settings;

    FormulaEvaluator(Context context, FormulaSettings formulaSettings, CameraSensor sensor) {
        this.context = context;
        this.sensor = sensor;
        this.settings = formulaSettings;
        initFilters();
    }

    /**
     * Rebinds every shared variable on the given builder just before evaluating, so each
     * expression sees the current fields and freshly computed smoothed, ratio and sensor values.
     */
    private double evaluateFormula(FormulaBuilder formulaBuilder, String str) {
        try {
            try {
                return formulaBuilder.setVariable("F", this.scale)
                        .setVariable("a", this.measuredA).setVariable("c", getSmoothedDelta())
                        .setVariable("e", this.outputRate).setVariable("i", this.upperLimit)
                        .setVariable("n", this.exponent).setVariable("s", getSmoothedValue())
                        .setVariable("so", computeRatio()).setVariable("t", this.minRate)
                        .setVariable("v", this.sliceWidth).setVariable("vo", this.sliceHeight)
                        .setVariable("z", getSensorValue()).evaluate(str);
            } catch (ImageException e2) {
                // An ImageException is wrapped in WrappedException; the outer catch then rethrows
                // that wrapper unchanged.
                throw new WrappedException(e2);
            }
        } catch (Throwable thrown) {
            // Any other throwable, checked or not, propagates as is through rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    // Comparison and logic operators yield 1.0 for true and 0.0 for false.
    private static double greaterOrEqual(double left, char op, double right) {
        return left >= right ? 1.0d : 0.0d;
    }

    private static double logicalOr(double left, char op, double right) {
        // Only exactly 1.0 counts as true, so 2.0 | 0.0 gives 0.0; expressions must feed
        // comparison results here.
        return (left == 1.0d || right == 1.0d) ? 1.0d : 0.0d;
    }

    private static double logicalAnd(double left, char op, double right) {
        return (left == 1.0d && right == 1.0d) ? 1.0d : 0.0d;
    }

    /**
     * Consumes the three function arguments in the order written and passes them to
     * NumberUtils.clamp in that same order.
     */
    private static double applyClamp(String str, FormulaBuilder.Sampler clamp) {
        double d2 = clamp.nextValue();
        double d3 = clamp.nextValue();
        double d4 = clamp.nextValue();
        return NumberUtils.clamp(d2, d3, d4);
    }

    /**
     * Maps a sample to a histogram percentile index scaled to 0..1, for example index 128 gives
     * about 0.502. It returns -1 when no smoothed sample exists or no histogram is set.
     */
    private double evaluateCurve(double sample) {
        if (this.smootherB.current() != null) {
            BlueHistogram formula = this.currentFormula;
            if (formula != null) {
                return formula.percentileIndex(sample) / 255.0d;
            }
        }
        return -1.0d;
    }

    private double evaluateHFunction(String str, FormulaBuilder.Sampler h) {
        return evaluateCurve(h.nextValue());
    }

    private static double lessOrEqual(double left, char op, double right) {
        return left <= right ? 1.0d : 0.0d;
    }

    /**
     * A null scale is ignored and keeps the previous value.
     */
    final synchronized void updateScale(Float f2) {
        if (f2 != null) {
            this.scale = f2.floatValue();
        }
    }

    final synchronized void setCurve(BlueHistogram value) {
        this.currentFormula = value;
    }

    final synchronized void applyParams(CameraParams bVar) {
        // Each null field falls back to its default, so partial params never leave stale values
        // except for scale.
        this.measuredA = NumberUtils.orDefault(bVar.measuredA(), 0.0d).doubleValue();
        Double direct = bVar.upperLimit();
        this.hasDirect = direct != null;
        this.upperLimit = NumberUtils.orDefault(direct, 100.0d).doubleValue();
        Double wide = bVar.exponent();
        this.hasWide = wide != null;
        this.exponent = NumberUtils.orDefault(wide, 1.8d).doubleValue();
        this.logValue = NumberUtils.orDefault(bVar.logValue(), 0.0d).doubleValue();
        Double narrow = bVar.minRate();
        this.hasNarrow = narrow != null;
        this.minRate = NumberUtils.orDefault(narrow, 0.01d).doubleValue();
        // An absent scale keeps whatever updateScale or an earlier applyParams last set.
        this.scale = NumberUtils.orDefault(bVar.scale(), this.scale).doubleValue();
        this.params = bVar;
    }

    private static double lessThan(double left, char op, double right) {
        return left < right ? 1.0d : 0.0d;
    }

    private double evaluateHoFunction(String str, FormulaBuilder.Sampler ho) {
        return heldHistogramValue(ho.nextValue());
    }

    /**
     * A null sample clears smootherB, which makes s read -1 and makes h return -1 until new
     * samples arrive.
     */
    final synchronized void pushSample(Double d2) {
        if (d2 != null) {
            this.smootherB.add(d2);
            return;
        }
        this.smootherB.reset();
    }

    // Uses the held value and histogram when present, otherwise the current ones.
    private double heldHistogramValue(double result) {
        Double held = this.lastValue;
        if (held == null) {
            held = this.smootherB.current();
        }
        BlueHistogram histogram = this.cachedFormula;
        if (histogram == null) {
            histogram = this.currentFormula;
        }
        // Both parts are required; after pushSample(null) with nothing held, ho yields -1.
        if (held != null && histogram != null) {
            return histogram.percentileIndex(result) / 255.0d;
        }
        return -1.0d;
    }

    private static double greaterThan(double left, char op, double right) {
        return left > right ? 1.0d : 0.0d;
    }

    private double getSmoothedValue() {
        return NumberUtils.orDefault(this.smootherB.current(), -1.0d).doubleValue();
    }

    /**
     * Called only from computeMetrics after every flag is refreshed; h and ho are sampled at 0.5,
     * and the fourteen extras stay null until applyParams has stored params.
     */
    private synchronized FrameMetrics buildSnapshot() {
        CameraParams current = this.params;
        return new FrameMetrics(this.scale, BitmapUtils.screenAreaMm(), this.measuredA, getSmoothedDelta(),
                this.outputRate, evaluateCurve(0.5d), heldHistogramValue(0.5d), this.upperLimit, this.hasDirect,
                this.exponent, this.hasWide, getSmoothedValue(), computeRatio(), this.minRate, this.hasNarrow,
                this.sliceWidth, getSensorValue(), this.sliceHeight, this.isInvertedFlag, this.isLinearFlag,
                this.isBlockedFlag, this.gain, this.isExtendedFlag, this.isStableFlag, this.lastTimeSeconds,
                current != null ? current.firstExtra() : null,
                current != null ? current.secondExtra() : null,
                current != null ? current.thirdExtra() : null,
                current != null ? current.fourthExtra() : null,
                current != null ? current.fifthExtra() : null,
                current != null ? current.sixthExtra() : null,
                current != null ? current.seventhExtra() : null,
                current != null ? current.eighthExtra() : null,
                current != null ? current.ninthExtra() : null,
                current != null ? current.tenthExtra() : null,
                current != null ? current.eleventhExtra() : null,
                current != null ? current.twelfthExtra() : null,
                current != null ? current.thirteenthExtra() : null,
                current != null ? current.fourteenthExtra() : null);
    }

    /**
     * Each expression gets its own builder, so the p variable set for stable and extended
     * evaluations stays on those two builders.
     */
    private void initFilters() {
        this.blockedFormula = createFormula();
        this.linearFormula = createFormula();
        this.invertedFormula = createFormula();
        this.gainFormula = createFormula();
        this.sliceFormula = createFormula();
        this.extendedFormula = createFormula();
        this.stableFormula = createFormula();
        this.sampleFormula = createFormula();
    }

    /**
     * With no sensor reading, z evaluates as 1.0.
     */
    private double getSensorValue() {
        Number number = this.sensor.currentValue();
        if (number != null) {
            return number.doubleValue();
        }
        return 1.0d;
    }

    /**
     * Yields log2(exponent² / minRate), or 0 when either input is not positive. With the defaults
     * 1.8 and 0.01 this is log2(324), about 8.34.
     */
    private double computeDepth() {
        double depth = 0.0d;
        if (this.minRate > 0.0d) {
            double exponent = this.exponent;
            if (exponent > 0.0d) {
                depth = Math.log((exponent * exponent) / this.minRate) / Math.log(2.0d);
            }
        }
        return depth;
    }

    private FormulaBuilder createFormula() {
        return new FormulaBuilder().addFunction("clamp", (str, sampler) -> applyClamp(str, sampler))
                .addOperator(new FormulaBuilder.Operator('>', 10, 10, 66, false, (d2, c2, d3) -> greaterThan(d2, c2, d3)))
                .addOperator(new FormulaBuilder.Operator('<', 10, 10, 66, false, (d2, c2, d3) -> lessThan(d2, c2, d3)))
                .addOperator(new FormulaBuilder.Operator('&', 5, 5, 66, false, (d2, c2, d3) -> logicalAnd(d2, c2, d3)))
                .addOperator(new FormulaBuilder.Operator('|', 5, 5, 66, false, (d2, c2, d3) -> logicalOr(d2, c2, d3)))
                .addOperator(new FormulaBuilder.Operator('\u00a3', 10, 10, 66, false, (d2, c2, d3) -> greaterOrEqual(d2, c2, d3)))
                .addOperator(new FormulaBuilder.Operator('\u20ac', 10, 10, 66, false, (d2, c2, d3) -> lessOrEqual(d2, c2, d3)))
                .addFunction("h", (str, sampler) -> this.evaluateHFunction(str, sampler))
                .addFunction("ho", (str, sampler) -> this.evaluateHoFunction(str, sampler))
                .setConstant("A", BitmapUtils.screenAreaMm()).setVariable("F", this.scale);
    }

    /**
     * so is the held smoothed value when holdCurrentValues has captured one, otherwise the live s.
     */
    private double computeRatio() {
        return NumberUtils.orDefault(this.lastValue, getSmoothedValue()).doubleValue();
    }

    private double getSmoothedDelta() {
        return NumberUtils.orDefault(this.smootherA.current(), -1.0d).doubleValue();
    }

    /**
     * Log base 2 of the smoothed sample, for example 8 gives 3; -1 when smootherA is empty.
     */
    private double getLog2Value() {
        Double value = this.smootherA.current();
        if (value == null) {
            return -1.0d;
        }
        return Math.log(value.doubleValue()) / Math.log(2.0d);
    }

    /**
     * A sample is accepted only if it lies within 0..100000 and minRate is at most 10; otherwise
     * it is dropped and smootherA keeps its previous state.
     */
    private void updateSmoother() {
        double sample = evaluateFormula(this.sampleFormula, this.settings.sampleExpression());
        if (!(sample < 0.0d) && !(sample > 100000.0d) && !(this.minRate > 10.0d)) {
            this.smootherA.add(sample);
            return;
        }
        Locale.getDefault();
    }

    /**
     * Stores the time in seconds, for example 2500 ms gives p = 2.5, and the flag is true only
     * when the expression returns exactly 1.0.
     */
    final synchronized boolean updateStable(long timeMillis) {
        double seconds = this.lastTimeSeconds = timeMillis / 1000.0d;
        boolean stable = evaluateFormula(this.stableFormula.setVariable("p", seconds),
                this.settings.stableExpression()) == 1.0d;
        this.isStableFlag = stable;
        return stable;
    }

    final synchronized FrameMetrics computeMetrics(boolean evaluateSlice) {
        // Order matters: e and the slice values must be set before any expression runs, because
        // every evaluation reads them.
        this.outputRate = computeDepth();
        double value = this.logValue;
        // A logValue of 0 means none was supplied, so the log2 of the smoothed sample is used
        // instead.
        if (value == 0.0d) {
            value = getLog2Value();
        }
        this.sliceWidth = value;
        this.sliceHeight = value;
        // When slice evaluation is skipped, v keeps the fallback value just assigned.
        if (evaluateSlice) {
            this.sliceWidth = evaluateFormula(this.sliceFormula, this.settings.sliceExpression());
        }
        // The slice expression above sees the previous c; the flags and gain below see the value
        // updated here.
        updateSmoother();
        // Each flag is true only for an exact result of 1.0.
        this.isLinearFlag = evaluateFormula(this.linearFormula, this.settings.linearExpression()) == 1.0d;
        this.isBlockedFlag = evaluateFormula(this.blockedFormula, this.settings.blockedExpression()) == 1.0d;
        this.isInvertedFlag = evaluateFormula(this.invertedFormula, this.settings.invertedExpression()) == 1.0d;
        this.gain = evaluateFormula(this.gainFormula, this.settings.gainExpression());
        this.snapshot = buildSnapshot();
        return this.snapshot;
    }

    final synchronized double getGain() {
        return this.gain;
    }

    final synchronized boolean isInverted() {
        return this.isInvertedFlag;
    }

    final synchronized boolean isBlocked() {
        return this.isBlockedFlag;
    }

    final synchronized boolean isLinear() {
        return this.isLinearFlag;
    }

    /**
     * Returns an empty string until computeMetrics has produced a snapshot. Otherwise it joins
     * twenty-two newline-separated lines: eight settings descriptions, then labelled snapshot
     * values.
     */
    final String describeState() {
        if (this.snapshot == null) {
            return "";
        }
        String[] strArr = new String[22];
        strArr[0] = "<- tc: " + this.settings.tcDescription();
        strArr[1] = "<- tf: " + this.settings.tfDescription();
        strArr[2] = "<- tb: " + this.settings.tbDescription();
        strArr[3] = "<- sd: " + this.settings.sdDescription();
        strArr[4] = "<- ev: " + this.settings.evDescription();
        strArr[5] = "<- su: " + this.settings.suDescription();
        strArr[6] = "<- sl: " + this.settings.slDescription();
        strArr[7] = "<- cl: " + this.settings.clDescription();
        strArr[8] = "A = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric2));
        strArr[9] = "F = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric1)) + " z = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric14));
        strArr[10] = "a = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric3));
        strArr[11] = "c = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric4));
        strArr[12] = "e = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric5));
        strArr[13] = "h[o](0.5) = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric6)) + " [" + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric7)) + "]";
        strArr[14] = "i = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric8));
        strArr[15] = "n = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric9));
        strArr[16] = "s[o] = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric10)) + " [" + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric11)) + "]";
        strArr[17] = "t = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric12));
        strArr[18] = "v[o] = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric13)) + " [" + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric15)) + "]";
        strArr[19] = "p = " + ErrorFormatter.formatValue(Double.valueOf(this.snapshot.metric17));
        // Prints 2 when the snapshot's flagValid is set, otherwise 1.
        strArr[20] = "ld = " + (this.snapshot.flagValid ? 2 : 1);
        strArr[21] = "-> tc = " + this.snapshot.flag5 + " tf = " + this.snapshot.flag6 + " tb = " + this.snapshot.flag4 + " sd = " + ErrorFormatter.formatCompact(Double.valueOf(this.snapshot.metric16)) + " su = " + this.snapshot.flag7 + " sl = " + this.snapshot.flag8;
        return TextUtils.join("\n", strArr);
    }

    // Keeps the current histogram and smoothed value for the "ho" and "so" variables.
    final synchronized void holdCurrentValues() {
        this.cachedFormula = this.currentFormula;
        this.lastValue = this.smootherB.current();
        // Copies the current slice width into vo; computeMetrics overwrites vo with the fallback
        // value on its next run.
        this.sliceHeight = this.sliceWidth;
    }

    /**
     * Shares lastTimeSeconds with updateStable, so the snapshot reports whichever of the two ran
     * last.
     */
    final synchronized boolean updateExtended(long timeMillis) {
        double seconds = this.lastTimeSeconds = timeMillis / 1000.0d;
        boolean extended = evaluateFormula(this.extendedFormula.setVariable("p", seconds),
                this.settings.extendedExpression()) == 1.0d;
        this.isExtendedFlag = extended;
        return extended;
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown unwrapped. The
     * RuntimeException return type only lets callers write throw, which keeps the compiler
     * satisfied.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
