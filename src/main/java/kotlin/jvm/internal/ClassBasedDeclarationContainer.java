/*
 * Declaration container that can report the Java class backing it.
 */
package kotlin.jvm.internal;

public interface ClassBasedDeclarationContainer extends t7.d_2 {
    Class getJClass();
}
