/*
 * Declares a class with an empty body: no fields, constructors or methods.
 */
package app.session;

public class SessionHelper {
}
