/*
 * Maps confirm-user text slots to keys; ArrowRight's key is a PNG file name rather than a text
 * key.
 */
package com.fenrotec.appbase.models;

public enum ConfirmUserText {
  Title("confirmUserTitle"),
  Body("confirmUserBody"),
  ArrowRight("iconArrowRight.png"),
  ;

  private final String key;

  ConfirmUserText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
