// Stand-in for appcompat's AppCompatTextView (appcompat is not served as a jar here):
// a plain TextView with the constructors AdjustableTextView calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
	public AppCompatTextView(Context context) {
		super(context);
	}

	public AppCompatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppCompatTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
