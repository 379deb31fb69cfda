package com.ralnevio.common.customization;

/**
 * The look of the reader's screens read from JSON by JsonCustomizationParser; fields are filled by
 * their names.
 */
public class JsonCustomization {
}
