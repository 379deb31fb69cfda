package app.sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Every method forwards its arguments unchanged to the standard library's SequencesKt.
 */
public abstract class SequenceFacade {

    public static Sequence fromIterator(Iterator it) {
        return SequencesKt.asSequence(it);
    }

    public static Sequence constrainOnce(Sequence sequence) {
        return SequencesKt.constrainOnce(sequence);
    }

    public static Iterable asIterable(Sequence sequence) {
        return SequencesKt.asIterable(sequence);
    }

    public static Sequence chunkedWindows(Sequence sequence, int i) {
        return SequencesKt.chunked(sequence, i);
    }

    /**
     * The arguments follow SequencesKt.joinToString's defaults form: each bit of i2 that is set
     * replaces its argument (separator, prefix, postfix, limit, truncated, transform) by the default.
     */
    public static String joinText(Sequence sequence, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) {
        return SequencesKt.joinToString(sequence,
                (i2 & 1) != 0 ? ", " : charSequence,
                (i2 & 2) != 0 ? "" : charSequence2,
                (i2 & 4) != 0 ? "" : charSequence3,
                (i2 & 8) != 0 ? -1 : i,
                (i2 & 16) != 0 ? "..." : charSequence4,
                (i2 & 32) != 0 ? null : function1);
    }

    public static Sequence mapItems(Sequence sequence, Function1 function1) {
        return SequencesKt.map(sequence, function1);
    }

    public static List collectList(Sequence sequence) {
        return SequencesKt.toList(sequence);
    }
}
