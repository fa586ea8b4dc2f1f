/*
 * Builds in code a titleless dialog holding an indeterminate ProgressBar and a message TextView
 * side by side. createDialog is the way to get a working one, since the plain constructor leaves
 * the message view unset and setMessage then does nothing.
 */
package cn.welverex.hainanyiyou.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 全局等待框: a spinning bar and a message.
 */
public class GlobalProgressDialog extends Dialog {

	private TextView mMessageView;

	public GlobalProgressDialog(Context context) {
		super(context);
	}

	public static GlobalProgressDialog createDialog(Context context) {
		GlobalProgressDialog dialog = new GlobalProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 16dp in pixels, used on all four sides and as the gap between bar and text.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		root.addView(progressBar);

		dialog.mMessageView = new TextView(context);
		dialog.mMessageView.setPadding(padding, 0, 0, 0);
		root.addView(dialog.mMessageView);

		dialog.setContentView(root);
		// Back cancels it, but a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public GlobalProgressDialog setMessage(String message) {
		if (mMessageView != null) {
			mMessageView.setText(message);
		}
		// Returns this so a caller can chain createDialog(ctx).setMessage(...) before show().
		return this;
	}

}
