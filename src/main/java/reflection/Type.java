/*
 * Declares no members of its own and only marks a type as Annotated.
 */
package reflection;

public interface Type extends Annotated {
}
