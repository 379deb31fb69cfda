/*
 * Runtime helpers for checked casts: they test list and function-arity casts, build a
 * ClassCastException whose message names the actual and target types, and throw it after passing
 * it through Intrinsics.sanitizeStackTrace with this class's name.
 */
package kotlin.jvm.internal;

import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function3;

public class TypeIntrinsics {
    public static List asMutableList(Object obj) {
        // Instances of r7.a_2 always fail here, whatever else they implement.
        if (obj instanceof r7.a_2) {
            throwCce(obj, "kotlin.collections.MutableList");
        }
        return castToList(obj);
    }

    public static Object beforeCheckcastToFunctionOfArity(Object function, int expectedArity) {
        // null passes through unchecked, so a null function is accepted for any arity.
        if (function != null && !isFunctionOfArity(function, expectedArity)) {
            throwCce(function, "kotlin.jvm.functions.Function" + expectedArity);
        }
        return function;
    }

    public static List castToList(Object obj) {
        try {
            return (List) obj;
        } catch (ClassCastException e) {
            throw sanitizeCce(e);
        }
    }

    public static int getFunctionArity(Object obj) {
        // A FunctionBase reports its own arity; other objects are matched against the fixed
        // interfaces in order, so a plain Function2 gives 2 and anything unmatched gives -1.
        if (obj instanceof FunctionBase) {
            return ((FunctionBase) obj).getArity();
        }
        if (obj instanceof Function0) {
            return 0;
        }
        if (obj instanceof Function1) {
            return 1;
        }
        if (obj instanceof Function2) {
            return 2;
        }
        if (obj instanceof Function3) {
            return 3;
        }
        if (obj instanceof q7.n_2) {
            return 4;
        }
        return obj instanceof q7.o_2 ? 5 : -1;
    }

    public static boolean isFunctionOfArity(Object obj, int i) {
        return (obj instanceof i7.c_2) && getFunctionArity(obj) == i;
    }

    private static Throwable sanitizeStackTrace(Throwable th) {
        return Intrinsics.sanitizeStackTrace(th, TypeIntrinsics.class.getName());
    }

    public static ClassCastException sanitizeCce(ClassCastException e) {
        // Throws rather than returns, so call sites written as throw sanitizeCce(e) never reach
        // their own throw.
        throw ((ClassCastException) sanitizeStackTrace(e));
    }

    public static void throwCce(Object obj, String className) {
        // Example message: java.lang.String cannot be cast to kotlin.jvm.functions.Function1; a
        // null object is named as null.
        i((obj == null ? "null" : obj.getClass().getName()) + " cannot be cast to " + className);
    }

    public static void i(String message) {
        throw sanitizeCce(new ClassCastException(message));
    }
}
