package app.sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * Every method forwards its arguments unchanged. fromIterator and constrainOnce delegate to
 * ChipAuthCallback, and all the others delegate to ErrorHandler.
 */
public abstract class SequenceFacade extends ErrorHandler {

    public static Sequence fromIterator(Iterator it) {
        return ChipAuthCallback.fromIterator(it);
    }

    public static Sequence constrainOnce(Sequence sequence) {
        return ChipAuthCallback.constrainOnce(sequence);
    }

    public static Iterable asIterable(Sequence sequence) {
        return ErrorHandler.asIterable(sequence);
    }

    public static Sequence chunkedWindows(Sequence sequence, int i) {
        return ErrorHandler.chunkedWindows(sequence, i);
    }

    /**
     * All nine arguments are passed through in the same order, so this signature must stay in step
     * with ErrorHandler.joinText.
     */
    public static String joinText(Sequence sequence, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) {
        return ErrorHandler.joinText(sequence, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
    }

    public static Sequence mapItems(Sequence sequence, Function1 function1) {
        return ErrorHandler.mapItems(sequence, function1);
    }

    public static List collectList(Sequence sequence) {
        return ErrorHandler.collectList(sequence);
    }
}
