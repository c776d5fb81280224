/*
 * A dialog that only shows the help layout, with the theme the caller passes in.
 */
package com.melravan.gemsmission2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class HelpDialog extends Dialog {

	public HelpDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpdialog);
	}
}
