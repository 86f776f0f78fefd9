/*
 * Abstract edit-diary activity that adds nothing to its base class.
 */
package com.sydalor.momentdiary.activities;

import com.sydalor.momentdiary.activities.edit_diary_activity.BaseEditDiaryActivity;

public abstract class MultiPicBaseEditDiaryActivity extends BaseEditDiaryActivity{
}
