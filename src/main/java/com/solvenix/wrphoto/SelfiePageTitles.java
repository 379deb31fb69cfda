/*
 * Maps selfie flow page numbers 400 through 404 to fixed title strings; any other number returns
 * "No page".
 */
package com.solvenix.wrphoto;

public abstract class SelfiePageTitles {
	static String getPageTitle(int page) {
		switch (page) {
			case 400:
				return "Selfie explanation";
			case 401:
				return "Selfie guide background";
			case 402:
				return "Selfie guide lighting";
			case 403:
				return "Selfie review";
			case 404:
				return "Selfie retake";
			default:
				return "No page";
		}
	}
}
