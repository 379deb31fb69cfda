/*
 * Maps onboarding text slots and the onboarding image to their keys, which toString returns.
 */
package com.fenrotec.appbase.models;

// onboarding
public enum OnboardingText {
  Title("onboardingTitle"),
  Body("onboardingBody"),
  PrimaryButton("onboardingPrimaryButton"),
  SecondaryButton("onboardingSecondaryButton"),
  ImageAltText("onboardingImageAltText"),
  /**
   * An image file name; ImageAltText holds the key for its description.
   */
  Image("onboardingImage.png"),
  ;

  private final String key;

  OnboardingText(String key) {
    this.key = key;
  }

  public String toString() {
    return this.key;
  }
}
