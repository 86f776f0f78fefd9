package com.sydalor.momentdiary.storage;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the folders of each authority in a static cache, while every Robolectric test gets new
 * folders: tests that hand files out through the app's FileProvider forget the previous test's folders first.
 */
public final class FileProviderRoots {

	private FileProviderRoots() {
	}

	public static void forget() {
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
