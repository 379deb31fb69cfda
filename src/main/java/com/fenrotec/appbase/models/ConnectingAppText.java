/*
 * Maps connecting-app title and body to their lookup keys.
 */
package com.fenrotec.appbase.models;

// ConnectingApp
public enum ConnectingAppText {
  Title("connectingAppTitle"),
  Body("connectingAppBody"),
  ;

  private final String key;

  ConnectingAppText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
