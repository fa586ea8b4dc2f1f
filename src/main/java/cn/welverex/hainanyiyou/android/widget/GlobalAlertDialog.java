/*
 * Builds alert dialogs in code, with no layout file: Builder collects title, message, button texts
 * and listeners, the cancelable flag and a key listener, and create() lays them out in a vertical
 * LinearLayout. Title and message views are added only when their text is not empty; buttons only
 * when their text is set, negative before positive, both aligned to the end. Each call to create()
 * makes a new dialog from the builder's current values.
 */
package cn.welverex.hainanyiyou.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 全局提示框: a title, a message and up to two buttons, built with Builder. A button calls its
 * listener and then closes the dialog.
 */
public class GlobalAlertDialog extends Dialog {

	public GlobalAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		private DialogInterface.OnKeyListener mOnKeyListener;
		/**
		 * Defaults to true, so a dialog built without setCancelable closes on back and on a touch
		 * outside it.
		 */
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * The string is looked up at once with the builder's context, so later resource changes do
		 * not affect the button.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			mOnKeyListener = onKeyListener;
			return this;
		}

		public GlobalAlertDialog create() {
			final GlobalAlertDialog dialog = new GlobalAlertDialog(mContext);
			// Must come before setContentView below, as Android refuses window features once
			// content is set; it removes the system title bar so only the built views show.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// 16dp in pixels; the bottom padding and the gaps under title and message use half. On
			// a density of 2.0, padding is 32 px and the halves are 16 px.
			int padding = dp(16);
			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(padding, padding, padding, padding / 2);

			if (!TextUtils.isEmpty(mTitle)) {
				TextView title = new TextView(mContext);
				title.setText(mTitle);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				title.setPadding(0, 0, 0, padding / 2);
				root.addView(title);
			}
			if (!TextUtils.isEmpty(mMessage)) {
				TextView message = new TextView(mContext);
				message.setText(mMessage);
				message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				message.setPadding(0, 0, 0, padding / 2);
				root.addView(message);
			}

			LinearLayout buttons = new LinearLayout(mContext);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setGravity(Gravity.END);
			// A button is added whenever its text is non-null, even with a null listener; such a
			// button only closes the dialog.
			if (mNegativeText != null) {
				buttons.addView(createButton(dialog, mNegativeText, mNegativeListener,
						DialogInterface.BUTTON_NEGATIVE));
			}
			if (mPositiveText != null) {
				buttons.addView(createButton(dialog, mPositiveText, mPositiveListener,
						DialogInterface.BUTTON_POSITIVE));
			}
			root.addView(buttons, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			dialog.setContentView(root);
			dialog.setCancelable(mCancelable);
			// One flag governs both back-key cancel and cancel on an outside touch.
			dialog.setCanceledOnTouchOutside(mCancelable);
			if (mOnKeyListener != null) {
				dialog.setOnKeyListener(mOnKeyListener);
			}
			return dialog;
		}

		private Button createButton(final GlobalAlertDialog dialog, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(mContext);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs first, then the dialog is closed only if still showing, so
					// a listener that dismisses it itself causes no second dismiss.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			return button;
		}

		/**
		 * dp to px, truncated: on a 1.5 density screen dp(16) is 24 and dp(5) is 7, as 7.5 is cut.
		 */
		private int dp(int value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					mContext.getResources().getDisplayMetrics());
		}
	}

}
