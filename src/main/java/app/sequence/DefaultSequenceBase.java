/*
 * Declares a package-private subclass of SequenceBase that adds no members.
 */
package app.sequence;

class DefaultSequenceBase extends SequenceBase {
}
