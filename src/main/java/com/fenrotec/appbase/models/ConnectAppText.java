/*
 * Maps connect-app screen and help-panel slots to lookup keys, and toString returns each key.
 */
package com.fenrotec.appbase.models;

public enum ConnectAppText {
  Title("connectAppTitle"),
  Body("connectAppBody"),
  QRcodeOption("connectAppQRcodeOption"),
  CodeOption("connectAppCodeOption"),
  /**
   * Uses the same PNG file name as ConfirmUserText.ArrowRight.
   */
  IconArrowRight("iconArrowRight.png"),
  HelpLink("connectAppHelpLink"),
  HelpTitle("connectAppHelpTitle"),
  HelpBody("connectAppHelpBody"),
  HelpLink1("connectAppHelpLink1"),
  HelpLink2("connectAppHelpLink2"),
  HelpBody2("connectAppHelpBody2"),
  HelpPrimaryButton("connectAppHelpPrimaryButton"),
  /**
   * The key carries the Help prefix even though the constant name does not.
   */
  SecondaryButton("connectAppHelpSecondaryButton"),
  ;

  private final String key;

  ConnectAppText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
