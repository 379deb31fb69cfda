package resources;

import com.ralnevio.documentreader.api.R;

/**
 * The theme of the reader's dialogs.
 */
public abstract class StyleRes {
    public static int dialogTheme = R.style.DocReaderDialogTheme;
}
