// Stand-in for the Mozc input engine's user dictionary storage, which no registry serves: word and
// reading pairs kept in shared preferences, listed by reading.
package com.zenvovan.keyboard.sdk.mozc.userdictionary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserDictionary {
    private static final String PREFERENCES = "mozc_user_dictionary";
    private static final String KEY_ENTRIES = "entries";

    public static class Entry {
        public final String reading;
        public final String word;

        Entry(String reading, String word) {
            this.reading = reading;
            this.word = word;
        }

        @Override
        public String toString() {
            return reading + "\t" + word;
        }
    }

    private static UserDictionary instance;

    private final SharedPreferences preferences;

    private UserDictionary(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static UserDictionary getInstance(Context context) {
        if (instance == null) {
            instance = new UserDictionary(context.getApplicationContext());
        }
        return instance;
    }

    public List<Entry> getEntries() {
        List<String> lines = new ArrayList<>(preferences.getStringSet(KEY_ENTRIES, Collections.<String>emptySet()));
        Collections.sort(lines);
        List<Entry> entries = new ArrayList<>();
        for (String line : lines) {
            int tab = line.indexOf('\t');
            entries.add(new Entry(line.substring(0, tab), line.substring(tab + 1)));
        }
        return entries;
    }

    /**
     * Both parts must be non-empty; the same pair is kept once. Returns whether it was added.
     */
    public boolean add(String reading, String word) {
        if (reading == null || word == null || reading.trim().isEmpty() || word.trim().isEmpty()) {
            return false;
        }
        Set<String> lines = new HashSet<>(preferences.getStringSet(KEY_ENTRIES, Collections.<String>emptySet()));
        boolean added = lines.add(new Entry(reading.trim(), word.trim()).toString());
        preferences.edit().putStringSet(KEY_ENTRIES, lines).apply();
        return added;
    }

    public void remove(Entry entry) {
        Set<String> lines = new HashSet<>(preferences.getStringSet(KEY_ENTRIES, Collections.<String>emptySet()));
        lines.remove(entry.toString());
        preferences.edit().putStringSet(KEY_ENTRIES, lines).apply();
    }

    public void clear() {
        preferences.edit().remove(KEY_ENTRIES).apply();
    }
}
