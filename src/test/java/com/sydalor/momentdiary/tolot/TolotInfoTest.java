/*
 * Checks two parts of the book data that the activity test reads only as substrings, by parsing
 * them as XML. The book's creation date must be today with no zero padding, and a diary title
 * holding markup characters must come back unchanged as the text of its page's article element.
 * Parsing makes any unescaped character or malformed page fail the test.
 */
package com.sydalor.momentdiary.tolot;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TolotInfoTest {

    /** The text of the first element named tag, read by an XML parser (so the document must be well formed). */
    private static String textOf(String xml, String tag) throws Exception {
        // Returns null when no such element exists, and nextText throws if the element holds child
        // elements, so a title that broke out of its article fails here.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(tag)) {
                return parser.nextText();
            }
        }
        return null;
    }

    @Test
    public void bookIsDatedTodayUnpaddedAndUserTextStaysPlainTextInItsPage() throws Exception {
        TolotActivityTest.storePictureDiary("p1", "a<b> & </article>", 0);
        TolotInfo info = new TolotInfo();
        info.setBook();
        Calendar today = Calendar.getInstance();
        // Calendar months start at zero, hence the +1; for the fifth of March the expected text is
        // year/3/5, not year/03/05.
        assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH),
                textOf(info.getBook(), "createDate"));

        // One exported image for diary p1 gives two pages, image then text, so index 1 is the text
        // page.
        info.setPages(Arrays.asList(new TolotExportImage(new File("/x/p1.jpg"), "p1")), false, false);
        // The doctype is cut off so only the page's elements reach the pull parser.
        String textPage = info.getPages().get(1).replaceFirst("<!DOCTYPE[^>]*>", "");
        assertEquals("a<b> & </article>", textOf(textPage, "article"));
    }
}
