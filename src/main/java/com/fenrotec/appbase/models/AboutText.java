/*
 * Maps each About constant to a string key, and toString returns that key instead of the
 * constant's name.
 */
package com.fenrotec.appbase.models;

// About
public enum AboutText {
  Title("aboutTitle"),
  AppName("aboutAppName"),
  Version("aboutVersion"),
  Build("aboutBuild"),
  OpenSourceSoftwareLink("aboutOpenSourceSoftwareLink"),
  ;

  private final String key;

  AboutText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
