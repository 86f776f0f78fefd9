/*
 * Reads and writes plain text on the system clipboard through the application context, so callers
 * need no Context of their own.
 */
package com.sydalor.momentdiary.utils;

import android.content.ClipData;
import android.content.Context;

import com.sydalor.momentdiary.App;

/**
 * Plain-text access to the system clipboard.
 */
public final class ClipboardManager {

    private ClipboardManager() {
    }

    public static void setText(CharSequence text) {
        android.content.ClipboardManager cm = getSystemClipboard();
        // The clip has a null label, and it replaces whatever clip was there.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * The clipboard's text, or null when it holds none.
     */
    public static CharSequence getText() {
        android.content.ClipboardManager cm = getSystemClipboard();
        if (!cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // Only the first item is read; coerceToText turns a non-text item, such as a URI, into
        // text.
        return cm.getPrimaryClip().getItemAt(0).coerceToText(App.getContext());
    }

    private static android.content.ClipboardManager getSystemClipboard() {
        return (android.content.ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
