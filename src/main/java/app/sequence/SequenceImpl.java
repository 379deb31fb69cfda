/*
 * Package-private subclass of ChipAuthCallback that adds no members of its own.
 */
package app.sequence;

class SequenceImpl extends ChipAuthCallback {
}
