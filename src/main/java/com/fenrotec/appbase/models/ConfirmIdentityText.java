/*
 * Maps each confirmIdentity text slot to its lookup key.
 */
package com.fenrotec.appbase.models;

// confirmIdentity
public enum ConfirmIdentityText {
  Title("confirmIdentityTitle"),
  Body("confirmIdentityBody"),
  Status("confirmIdentityStatus"),
  Link("confirmIdentityLink"),
  PrimaryButton("confirmIdentityPrimaryButton"),
  SecondaryButton("confirmIdentitySecondaryButton"),
  ;

  private final String key;

  ConfirmIdentityText(String key) {
    this.key = key;
  }

  /**
   * Returns the key rather than the name, so Body prints as confirmIdentityBody in concatenation.
   */
  public String toString() {
    return this.key;
  }
}
