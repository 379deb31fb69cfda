/*
 * Maps connection-code screen and help slots to lookup keys, and toString returns each key.
 */
package com.fenrotec.appbase.models;

// ConnectionCode
public enum ConnectionCodeText {
  Title("connectionCodeTitle"),
  Label("connectionCodeLabel"),
  Instruction("connectionCodeInstruction"),
  Body("connectionCodeBody"),
  RequestLink("connectionCodeRequestLink"),
  HelpLink("connectionCodeHelpLink"),
  HelpTitle("connectionCodeHelpTitle"),
  /**
   * The key repeats Code, so it cannot be built from the prefix plus the constant name as the
   * other keys can.
   */
  HelpBody("connectionCodeCodeHelpBody"),
  PrimaryButton("connectionCodePrimaryButton"),
  SecondaryButton("connectionCodeSecondaryButton"),
  TetriaryButton("connectionCodeTetriaryButton"),
  ;

  private final String key;

  ConnectionCodeText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
