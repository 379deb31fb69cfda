/*
 * Lists three variance kinds, INVARIANT, IN and OUT, whose ordinals are 0, 1 and 2.
 */
package reflection;

public enum Variance {
    INVARIANT,
    IN,
    OUT
}
