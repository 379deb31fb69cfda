/*
 * Combines ChipAuthCallback with Kotlin's no-argument Function0 and adds a get method that returns
 * an Object.
 */
package reflection;

import kotlin.jvm.functions.Function0;

public interface Getter extends ChipAuthCallback, Function0 {
    Object get();
}
