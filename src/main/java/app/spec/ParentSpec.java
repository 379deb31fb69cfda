package app.spec;

/**
 * The parent an item is built under; NamedItem's builder passes none.
 */
public class ParentSpec {
}
