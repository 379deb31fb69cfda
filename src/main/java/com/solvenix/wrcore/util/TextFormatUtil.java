/*
 * Text helpers for display strings. formatBullets turns bullet characters into indented BulletSpan
 * lines using the private search and edit helpers below. linkifyPhoneNumbers turns bracketed tel
 * markers into tappable call links. isBlank is a whitespace test that accepts null and is used by
 * AppHelper.
 */
package com.solvenix.wrcore.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextFormatUtil {
    private static final Logger2 logger = Logger2.getInstance();

    /**
     * Edits the builder in place and returns it. Non-breaking spaces become plain spaces first, so
     * deleteLeadingSpaces also strips them after each bullet. Each bullet character is deleted
     * along with the spaces after it, and a span runs from there to the next newline or, if there
     * is none, to the last index. For example, "• one\n• two" first becomes "one\n• two" with a
     * span over "one".
     */
    public static Spannable formatBullets(SpannableStringBuilder builder) {
        final String SPC_CHAR = "\u00A0";
        final String BUL_CHAR = "\u2022";
        final String NEW_LINE = "\n";
        int start = 0, end, pt = 0;

        replaceAll(builder, SPC_CHAR, " ");

        do {
            pt = indexOfFrom(builder, BUL_CHAR, pt);
            if (pt >= 0) {
                builder.delete(pt, pt + 1);

                deleteLeadingSpaces(builder, pt);

                start = pt;
                pt = indexOfFrom(builder, NEW_LINE, start);
                if (pt == -1)
                    pt = builder.length() - 1;
                end = pt;

                // Skips empty items, such as a bullet followed directly by a newline.
                if (end > start)
                    builder.setSpan(new BulletSpan(20), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } while(pt >= 0);

        return builder;
    }

    /**Returns the index of find in the builder's text, searching from start. */
    private static int indexOfFrom(SpannableStringBuilder builder, String find, int start) {
        return String.valueOf(builder).indexOf(find, start);
    }

    /**Makes phone numbers in the content clickable. It looks for substrings of the form [tel:+3333], replaces each with the bare number and makes that number a link that calls it. */
    public static Spannable linkifyPhoneNumbers(String content, Activity activity) {
        ArrayList<String> phoneNumbers = new ArrayList<>();

        // Group 2 allows only digits, plus signs, parentheses and spaces; a marker containing any
        // other character is left as written.
        Pattern p = Pattern.compile("(\\[tel:)([+0-9() ]*)(\\])");
        Matcher match = p.matcher(content);

        while (match.find()) {
            String phoneNumber = match.group();
            phoneNumber = phoneNumber.replace("[tel:", "");
            phoneNumber = phoneNumber.replace("]", "");
            phoneNumbers.add(phoneNumber);
            // replace swaps every copy of the marker at once. The matcher keeps scanning the
            // original string, so a repeated marker adds the same number again.
            content = content.replace(match.group(), phoneNumber);
        }

        Spannable spannable = new SpannableString(Html.fromHtml(content));

        for (String phoneNumber: phoneNumbers ) {
            // LITERAL makes parentheses and plus signs in a number match as text, not regex
            // syntax. Only the first occurrence of each number gets a link.
            Pattern linkPattern = Pattern.compile(phoneNumber, Pattern.LITERAL);
            Matcher linkMatcher = linkPattern.matcher(spannable);
            if (!linkMatcher.find())
                continue;

            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Without CALL_PHONE, the tap only requests the permission with request code
                    // 203 and places no call, so the user must tap again after granting it.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity.getBaseContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 203);
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // Keeps digits, plus signs and whitespace, so "+12 (3) 45" dials "+12 3
                        // 45".
                        intent.setData(Uri.parse("tel:" + phoneNumber.replaceAll("[^\\d+\\s]", "")));
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            }, linkMatcher.start(), linkMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Returns true for null, for empty strings and for strings made only of characters at or below
     * U+0020, which trim removes.
     */
    public static boolean isBlank(String string) {
        if (string != null) {
            boolean result = false;

            try {
                result = string.trim().isEmpty();
            }
            catch (Exception ex) {
                logger.errorWithException("WRStringUtil", "Error checking string of " + string, ex);
            }

            return result;
        }
        else {
            return true;
        }
    }

    private static void replaceAll(SpannableStringBuilder ssb, String toReplace, String replacement) {
        // Get the index of the first character of the text to replace
        int index = String.valueOf(ssb).indexOf(toReplace);
        while(index >= 0) {
            // Replace the text
            ssb.replace(index, index + toReplace.length(), replacement);
            // Get the index of the next occurrence
            index = String.valueOf(ssb).indexOf(toReplace, index + replacement.length());
        }
    }

    private static void deleteLeadingSpaces(SpannableStringBuilder ssb, int pt) {
        // Removes spaces one at a time at the same index, so pt ends on the first non-space
        // character or at the end.
        while(pt < ssb.length() && ssb.charAt(pt) == ' ') {
            ssb.delete(pt, pt + 1);
        }
    }
}
