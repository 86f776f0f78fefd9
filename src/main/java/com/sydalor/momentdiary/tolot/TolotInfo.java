/*
 * Builds the XML strings the photo-book intent carries: fixed app info, book metadata dated today,
 * and two XHTML pages per image. The first page of each pair embeds the copied image file by
 * absolute path. The second holds the diary text, optionally preceded by its date and time.
 * setContent writes a package spine that refers to page1 to pageN, matching the extra names
 * TolotActivity uses. Each setter must run before its getter, and setContent needs the page count
 * from setPages.
 */
package com.sydalor.momentdiary.tolot;

import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TolotInfo {
	private final String info;
	private String book;
	private List<String> pages;
	private String content;

	public TolotInfo() {
		pages = new ArrayList<String>();

		info = "<?xml version='1.0' encoding='UTF-8'?>"
                + "<info><version>1.0</version><devCode>YOUR_DEV_CODE</devCode><devName>Example Developer</devName><appCode>YOUR_APP_CODE</appCode><appName>瞬間日記</appName></info>";
	}

	public String getInfo() {
		return info;
	}

	public void setBook() {
		Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; there is no zero padding, so the fifth of
        // March gives month 3 and day 5.
        String date = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH)+1) + "/" + cal.get(Calendar.DAY_OF_MONTH);
		book = "<?xml version='1.0' encoding='UTF-8'?><book>"
				+ "<title>瞬間日記</title>" + "<subTitle></subTitle>" + "<author>瞬間日記</author>" + "<description>説明</description>"
				+ "<createDate>" + date + "</createDate>"
				+ "<themeCode>1025</themeCode></book>";
	}

	public String getBook() {
		return this.book;
	}

	/**
	 * Appends to pages, producing an image page then a text page for each image, in list order.
	 */
	public void setPages(List<TolotExportImage> lstTolotImage, Boolean hasDate, Boolean hasTime) {
        DiaryBizLogic db = DiaryBizLogic.getInstance();

        for (TolotExportImage tolotImage : lstTolotImage) {
            String image_page = "<?xml version='1.0' encoding='utf-8' standalone='no'?>"
                    + "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.1//EN' 'http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd'>"
                    + "<html><head></head><body class='tolot' data-page-type='page' "
                    + "data-item-lock='false'>" + "<article class='tolot' "
                    + "data-tag-type='item' data-item-type='image' "
                    + ">" + "<img src='" + tolotImage.getImageFile().getAbsolutePath()
                    + "' /></article></body></html>";
            pages.add(image_page);

            // Looks up the diary by the backup id carried with the image, to get its date and
            // text.
            Diary diary = db.findDiary(tolotImage.getBackupId());
            String diary_title = "";
            if (hasDate) {
                // Uses the first 10 characters of the diary date, plus a newline, as the date
                // line.
                diary_title += diary.getDate().substring(0, 10) + "\n";
            }
            if (hasTime) {
                // Uses characters 11 to 15 of the same date string as the time line, so getDate()
                // must hold at least 16 characters when time is on.
                diary_title += diary.getDate().substring(11, 16) + "\n";
            }
            diary_title += diary.getDiaryTxt();
            String title_page = "<?xml version='1.0' encoding='utf-8' standalone='no'?>"
                    + "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.1//EN' 'http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd'>"
                    + "<html><head></head><body class='tolot' data-page-type='page' "
                    + "data-item-lock='false'>" + "<article class='tolot' "
                    + "data-tag-type='item' data-item-type='text' "
                    + ">" + escapeXml(diary_title) + "</article></body></html>";
            pages.add(title_page);

        }
    }

	// escapes user text so it stays plain text inside the XHTML page
	private static String escapeXml(String text) {
		// Ampersands are replaced first; done later, they would turn the "&lt;" just produced into
		// "&amp;lt;". For example, "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public List<String> getPages() {
		return this.pages;
	}

	public void setContent(int size) {
		content =
                "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"
                        + "<package xmlns='http://www.idpf.org/2007/opf' prefix='cc: http://creativecommons.org/ns# rendition: http://www.idpf.org/vocab/rendition/#' unique-identifier='BookId' version='2.0'>"
                        + "<spine toc='ncx'>";
		// Writes one itemref per page, so size 4 gives page1 to page4, matching the page extra
		// names on the intent.
		for(int i = 0; i < size; i++) {
			content += "<itemref idref='page" + (i + 1) + "'/>";
		}
		content += "</spine></package>";
	}

	public String getContent() {
		return this.content;
	}
}
