/*
 * A plain EditText subclass adding nothing beyond the single-context constructor.
 */
package org.wellavan.lib;

import android.content.Context;
import android.widget.EditText;

public class WellaVanEditText extends EditText {

	public WellaVanEditText(Context context) {
		super(context);
	}
}
