/*
 * Reads values out of a DocumentResult: bitmaps of the graphics frames with type 207, and a tag
 * type code taken from text 35 or, failing that, from the first lines or words entry.
 */
package app.ui3;

import app.docreader.result.DocumentResult;
import app.docreader.result.Id3Frame;
import app.docreader.result.Id3TagInfo;
import app.docreader.result.ScanMetrics;

import java.util.ArrayList;
import java.util.List;

public abstract class Id3Helper
{
	@SuppressWarnings("unchecked")
	public static List getPictureFrames(DocumentResult result)
	{
		List list = new ArrayList<>();
		// A null result or null graphics gives an empty list, never null.
		if (result != null && result.graphics != null)
		{
			for (Id3Frame frame : (List<Id3Frame>) result.graphics.items)
			{
				if (frame.type == 207)
				{
					list.add(frame.getBitmap());
				}
			}
		}
		return list;
	}

	public static int getTagType(DocumentResult result)
	{
		if (result == null)
		{
			return 0;
		}

		String tagText = result.getText(35);
		if (tagText == null)
		{
			// A non-empty lines list wins over words.
			if (result.lines.size() > 0)
			{
				return ((ScanMetrics) result.lines.get(0)).docFormat;
			}

			if (result.words != null && result.words.size() > 0)
			{
				return ((Id3TagInfo) result.words.get(0)).tagType;
			}

			return 0;
		}

		return tagText.equals("ID-3") ? 2 : 0;
	}
}
