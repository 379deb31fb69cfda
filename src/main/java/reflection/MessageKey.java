/*
 * Something that is both named and annotated and also yields a string key through getKey.
 */
package reflection;

public interface MessageKey extends Named, Annotated {
    String getKey();
}
