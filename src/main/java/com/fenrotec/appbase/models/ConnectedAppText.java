/*
 * Maps connected-app text slots and one icon to keys that toString returns.
 */
package com.fenrotec.appbase.models;

// ConnectedApp
public enum ConnectedAppText {
  Title("connectedAppTitle"),
  Body("connectedAppBody"),
  PrimaryButton("connectedAppPrimaryButton"),
  SecondaryButton("connectedAppSecondaryButton"),
  /**
   * Names an image file, not a text key.
   */
  IconConnectedApp("iconConnectedApp.png"),

  ;

  private final String key;

  ConnectedAppText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
