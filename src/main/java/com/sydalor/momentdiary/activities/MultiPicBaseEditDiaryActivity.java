package com.sydalor.momentdiary.activities;

/**
 * Adds nothing to BaseEditDiaryActivity; subclasses share it as a common type.
 */
public abstract class MultiPicBaseEditDiaryActivity extends BaseEditDiaryActivity{
}
