/*
 * Maps scan-QR-code screen and help-panel slots to keys; Animation and Image point to media file
 * names.
 */
package com.fenrotec.appbase.models;

public enum ScanQrCodeText {
  Title("scanQRcodeTitle"),
  Body("scanQRcodeBody"),
  HelpLink("scanQRcodeHelpLink"),
  PrimaryButton("scanQRcodePrimaryButton"),
  SecondaryButton("scanQRcodeSecondaryButton"),
  AnimationAltText("scanQRcodeAnimationAltText"),
  /**
   * A GIF file name, paired with AnimationAltText for its description.
   */
  Animation("scanQRcodeAnimation.gif"),
  ImageAltText("scanQRcodeImageAltText"),
  Image("scanQRcodeImage.png"),

  /**
   * Help keys spell QRCode with a capital C, unlike the main screen keys.
   */
  HelpTitle("scanQRCodeHelpTitle"),
  HelpBody("scanQRCodeHelpBody"),
  /**
   * Differs from PrimaryButton's key only by the case of one letter, so exact-case lookup treats
   * them as separate keys.
   */
  HelpPrimaryButton("scanQRCodePrimaryButton"),
  HelpSecondaryButton("scanQRCodeSecondaryButton"),
  HelpTetriaryButton("scanQRCodeTetriaryButton"),
  ;

  private final String key;

  ScanQrCodeText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
