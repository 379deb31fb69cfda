package nl.galtatia.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Prepares free text (messages, categories, stack traces) for a log message: one line where a
 * line is expected, and bounded in length.
 */
final class LogText {

    private static final LogText INSTANCE = new LogText();

    static LogText getInstance() {
        return INSTANCE;
    }

    /** The text on one line: control characters become spaces. Null stays null. */
    String sanitize(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder line = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            line.append(Character.isISOControl(c) ? ' ' : c);
        }
        return line.toString().trim();
    }

    /** At most maxLength characters of the text. Null stays null. */
    String truncate(String text, int maxLength) {
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    /** The stack trace as printed, cut to at most maxLength characters. */
    String stackTrace(Throwable throwable, int maxLength) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        return truncate(trace.toString(), maxLength);
    }
}
