package app.model;

/**
 * Base of the scan items that NamedBase names.
 */
abstract class ItemBase {
}
