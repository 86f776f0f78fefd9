package com.sydalor.momentdiary.shop;

/**
 * Base of the shop's item groups (the sticker group and the skin group). Preferences keeps the date
 * each group's configuration was last updated, keyed by the group class.
 */
public abstract class ItemGroup {
}
