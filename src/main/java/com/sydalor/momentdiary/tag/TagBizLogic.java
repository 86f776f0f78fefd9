package com.sydalor.momentdiary.tag;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

import java.util.List;

/**
 * The tag names offered by the editor's tag dialog: every tag once used, kept in the tags table,
 * most recently used first.
 */
@Singleton
public class TagBizLogic {

    private TagDao getDao() {
        return new TagDao(DatabaseOpenHelper.getInstance(App.getContext()).getWritableDatabase());
    }

    /**
     * Adds the name (without "#") unless it is there; with updateLastUsed it also becomes the most
     * recently used.
     */
    public void addTagNameToCache(String tagName, boolean updateLastUsed) {
        TagDao dao = getDao();
        if (!dao.exists(tagName)) {
            dao.insert(new Tag(-1, tagName, "", updateLastUsed ? TagDao.now() : "", "", ""));
        } else if (updateLastUsed) {
            dao.updateLastUsed(tagName);
        }
    }

    public List<String> getAllCachedTagNames(int limit) {
        return getDao().findNamesByLastUsed(limit);
    }
}
