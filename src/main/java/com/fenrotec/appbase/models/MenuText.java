/*
 * Maps menu slots to keys; MenuImage points to a PNG file name rather than a text key.
 */
package com.fenrotec.appbase.models;

public enum MenuText {
  Menu("menu"),
  Cancel("menuCancel"),
  /**
   * An image file name, not a text key.
   */
  MenuImage("menu.png"),
  Option1("menuOption1"),
  Option2("menuOption2"),
  Option3("menuOption3"),
  Option4("menuOption4"),
  ;

  private final String key;

  MenuText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
