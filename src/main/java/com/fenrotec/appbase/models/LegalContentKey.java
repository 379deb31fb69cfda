/*
 * Maps legal content slots to keys; unlike the other key enums, each constant's name equals its
 * key, so toString and name() return the same string.
 */
package com.fenrotec.appbase.models;

public enum LegalContentKey {
  termsOfServiceContent("termsOfServiceContent"),
  termsOfServicePrimaryButton("termsOfServicePrimaryButton"),
  termsOfServiceSecondaryButton("termsOfServiceSecondaryButton"),
  contactUsContent("contactUsContent"),
  accessibilityContent("accessibilityContent"),
  ;

  private final String key;

  LegalContentKey(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
