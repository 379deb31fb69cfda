/*
 * Maps a journey page index, as passed to navigateTo, to a readable step name.
 */
package com.fenrotec.gidv;

public abstract class StepNames {
	static String getStepName(int position) {
		// Positions outside 0 to 12 match no case and return the empty string.
		String stepName = "";
		switch (position) {
			case 0:
				stepName = "App start";
				break;
			case 1:
				stepName = "Start page";
				break;
			case 2:
				stepName = "Code selector";
				break;
			case 3:
				stepName = "Connection code";
				break;
			case 4:
				stepName = "QR code explanation";
				break;
			// Three positions share this name, so the name alone does not identify the page.
			case 5:
			case 8:
			case 9:
				stepName = "Wait to connect";
				break;
			case 6:
				stepName = "Confirm who you are";
				break;
			case 7:
				stepName = "Security code";
				break;
			case 10:
				stepName = "Confirm different way";
				break;
			case 11:
				stepName = "Finish";
				break;
			case 12:
				stepName = "Throttling";
				break;
		}
		return stepName;
	}
}
