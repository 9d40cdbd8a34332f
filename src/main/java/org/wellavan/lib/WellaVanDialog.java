package org.wellavan.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.race.R;

/**
 * A dialog with a title, an optional content view and up to three image buttons, built only
 * through Builder.
 */
public class WellaVanDialog extends Dialog {

	public WellaVanDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		/**
		 * -1 means "no button": bindButton hides the button and its row. Any other id is drawn,
		 * and 0 keeps the layout's own image.
		 */
		private int confirmButtonImage = -1;
		private int ignoreButtonImage = -1;
		private View contentView;

		DialogInterface.OnClickListener confirmButtonClickListener;
		DialogInterface.OnClickListener ignoreButtonClickListener;
		/**
		 * The close button has no image setter. It is always bound with image 0, so it is always
		 * shown with the layout's image.
		 */
		DialogInterface.OnClickListener backButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// The id is resolved right away with the builder's context, so later resource changes
			// are not picked up.
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setConfirmButton(int confirmButtonImage,
				DialogInterface.OnClickListener listener) {
			this.confirmButtonImage = confirmButtonImage;
			this.confirmButtonClickListener = listener;
			return this;
		}

		public Builder setIgnoreButton(int ignoreButtonImage,
				DialogInterface.OnClickListener listener) {
			this.ignoreButtonImage = ignoreButtonImage;
			this.ignoreButtonClickListener = listener;
			return this;
		}

		public Builder setCloseButton(DialogInterface.OnClickListener listener) {
			this.backButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call inflates a fresh layout and dialog. A contentView that already has a parent
		 * makes addView throw, so a second create() with the same content view fails.
		 */
		public WellaVanDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			WellaVanDialog dialog = new WellaVanDialog(context, R.style.jtsdk_theme_dialog);
			View layout = inflater.inflate(R.layout.jt_layout_dialog, null);

			((TextView) layout.findViewById(R.id.jt_dialog_title)).setText(title);
			// Each listener gets its own BUTTON_* code, so one listener can serve several buttons.
			bindButton(dialog, (ImageButton) layout.findViewById(R.id.jt_dialog_btn_left),
					confirmButtonImage, confirmButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (ImageButton) layout.findViewById(R.id.jt_dialog_btn_ignore),
					ignoreButtonImage, ignoreButtonClickListener, DialogInterface.BUTTON_NEUTRAL);
			bindButton(dialog, (ImageButton) layout.findViewById(R.id.jt_dialog_btn_close),
					0, backButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			// The content view goes into the jt_dialog_content LinearLayout at full width and its
			// own height.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.jt_dialog_content))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return dialog;
		}

		// 没有图片的按钮连同它的字隐藏；关闭按钮用布局自带的图片（image 为 0）
		private void bindButton(final Dialog dialog, ImageButton button, int image,
				final DialogInterface.OnClickListener listener, final int which) {
			// The parent row is hidden too, so the label under the button goes with it.
			if (image == -1) {
				button.setVisibility(View.GONE);
				((View) button.getParent()).setVisibility(View.GONE);
				return;
			}
			if (image != 0) {
				button.setImageResource(image);
			}
			// A null listener leaves the button shown but inert. Clicks never dismiss the dialog
			// here, so the listener must do that itself.
			if (listener != null) {
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.onClick(dialog, which);
					}
				});
			}
		}
	}
}
