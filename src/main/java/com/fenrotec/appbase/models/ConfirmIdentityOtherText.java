/*
 * Maps each confirmIdentityOther text slot to a lookup key, which toString returns.
 */
package com.fenrotec.appbase.models;

// confirmIdentityOther
public enum ConfirmIdentityOtherText {
  Title("confirmIdentityOtherTitle"),
  Body("confirmIdentityOtherBody"),
  Status("confirmIdentityOtherStatus"),
  Link("confirmIdentityOtherLink"),
  PrimaryButton("confirmIdentityOtherPrimaryButton"),
  SecondaryButton("confirmIdentityOtherSecondaryButton"),
  ;

  private final String key;

  ConfirmIdentityOtherText(String key) {
    this.key = key;
  }

  /**
   * Overrides Enum.toString, so String.valueOf(Title) gives confirmIdentityOtherTitle rather than
   * Title.
   */
  public String toString() {
    return this.key;
  }
}
