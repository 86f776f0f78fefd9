/*
 * Fills its settings dialog with the version_info layout and attaches a ReadMoreListener, given
 * this preference, to the read-more button.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sydalor.momentdiary.R;

public class VersionPreference extends DialogPreference {

	Context context;
	
	public VersionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent because the dialog attaches the returned view; the layout must
		// contain button_read_more, or findViewById returns null and the next call throws.
		View view = inflater.inflate(R.layout.version_info, null);
		Button button = (Button)view.findViewById(R.id.button_read_more);
		button.setOnClickListener(new ReadMoreListener(this));
		return view;
	}
}
