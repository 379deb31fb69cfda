/*
 * Maps verification-code screen slots, including the code-not-received panel, to lookup keys that
 * toString returns.
 */
package com.fenrotec.appbase.models;

public enum VerificationCodeText {
  Title("verificationCodeTitle"),
  Body("verificationCodeBody"),
  HelpLink("verificationCodeHelpLink"),
  /**
   * Key for the error text of the verification code screen.
   */
  Error("verificationCodeError"),
  PrimaryButton("verificationCodePrimaryButton"),
  SecondaryButton("verificationCodeSecondaryButton"),
  /**
   * The two NotReceived titles give separate keys for text-message and email delivery, while body
   * and buttons share one set.
   */
  NotReceivedTextMessageTitle("verificationCodeNotReceivedTextMessageTitle"),
  NotReceivedEmailTitle("verificationCodeNotReceivedEmailTitle"),
  NotReceivedBody("verificationCodeNotReceivedBody"),
  NotReceivedPrimaryButton("verificationCodeNotReceivedPrimaryButton"),
  NotReceivedSecondaryButton("verificationCodeNotReceivedSecondaryButton"),
  ;

  private final String key;

  VerificationCodeText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
