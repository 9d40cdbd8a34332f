package org.wellavan.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.race.R;

/**
 * Dialog whose confirm button stays hidden and disabled while a countdown runs. A second button
 * shows the seconds left.
 */
public class WellaVanCountdownDialog extends Dialog {

	public WellaVanCountdownDialog(Context context) {
		super(context);
	}

	public WellaVanCountdownDialog(Context context, int theme) {
		super(context, theme);
	}
	
	private Builder mBuilder = null;

	/**
	 * Valid only after Builder.create(), which sets mBuilder. This is true while a countdown is
	 * pending, and onFinish resets it to 0.
	 */
	public boolean isCountdown(){
		return mBuilder.mCountdownTimeSet > 0 ? true : false;
	}

	public static class Builder {
		private Context context;
		private String title;
		private int confirmButtonImage = -1;
		private View contentView;
		private CountDownTimer mCountDownTimer = null;
		private View mLayout = null;
		public long mCountdownTimeSet = 0;
		
		DialogInterface.OnClickListener confirmButtonClickListener;
		DialogInterface.OnClickListener backButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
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
				android.content.DialogInterface.OnClickListener listener) {
			this.confirmButtonImage = confirmButtonImage;
			this.confirmButtonClickListener = listener;
			return this;
		}

		public Builder setCloseButton(
				android.content.DialogInterface.OnClickListener listener) {
			this.backButtonClickListener = listener;
			return this;
		}

		/**
		 * Time is in milliseconds. Before create() only the value is stored. Afterwards any
		 * running timer is cancelled and replaced. Zero shows the enabled confirm button at once.
		 */
		public Builder setCutDownTime(long time) {
			mCountdownTimeSet = time;
			if(mLayout != null){
				if(mCountDownTimer != null){
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				if(mCountDownTimer == null){
					mCountDownTimer = new TimeCount(mCountdownTimeSet, 1000);
				}
				if(mCountdownTimeSet != 0){
					mCountDownTimer.start();
					mLayout.findViewById(R.id.jt_dialog_btn_left_1).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.jt_dialog_btn_left).setVisibility(View.GONE);
					mLayout.findViewById(R.id.jt_dialog_btn_left).setEnabled(false);
				}else{
					mLayout.findViewById(R.id.jt_dialog_btn_left_1).setVisibility(View.GONE);
					mLayout.findViewById(R.id.jt_dialog_btn_left).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.jt_dialog_btn_left).setEnabled(true);
				}
			}
			return this;
		}

		public WellaVanCountdownDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final WellaVanCountdownDialog dialog = new WellaVanCountdownDialog(context, R.style.jtsdk_theme_dialog);
			dialog.mBuilder = this;
			mLayout = inflater.inflate(R.layout.jt_layout_dialog_countdown, null);
			dialog.addContentView(mLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) mLayout.findViewById(R.id.jt_dialog_title)).setText(title);

			// -1 means no confirm button, so the whole left frame is hidden and no timer is
			// started.
			if (confirmButtonImage != -1) {
				((ImageButton) mLayout.findViewById(R.id.jt_dialog_btn_left))
						.setImageResource(confirmButtonImage);
				if(confirmButtonClickListener != null){
					mLayout.findViewById(R.id.jt_dialog_btn_left)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(mCountDownTimer != null){
										// Restores the enabled-button state and zeroes
										// mCountdownTimeSet before the listener runs.
										mCountDownTimer.onFinish();
									}
									confirmButtonClickListener.onClick(
											dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
				if(mCountdownTimeSet == 0){
					mLayout.findViewById(R.id.jt_dialog_btn_left_1).setVisibility(View.GONE);
					mLayout.findViewById(R.id.jt_dialog_btn_left).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.jt_dialog_btn_left).setEnabled(true);
				}else{
					mLayout.findViewById(R.id.jt_dialog_btn_left_1).setVisibility(View.VISIBLE);
					mLayout.findViewById(R.id.jt_dialog_btn_left).setVisibility(View.GONE);
					mLayout.findViewById(R.id.jt_dialog_btn_left).setEnabled(false);
				}
				if(mCountDownTimer == null){
					// Ticks every 1000 ms, driving the seconds text.
					mCountDownTimer = new TimeCount(mCountdownTimeSet, 1000);
				}
				if(mCountdownTimeSet != 0){
					mCountDownTimer.start();
				}
			} else {
				mLayout.findViewById(R.id.jt_dialog_frame_left).setVisibility(View.GONE);
			}
			if (backButtonClickListener != null) {
				mLayout.findViewById(R.id.jt_dialog_btn_close)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(mCountDownTimer != null){
									// Cancels first so no later tick re-disables the button, then
									// onFinish resets the countdown state.
									mCountDownTimer.cancel();
									mCountDownTimer.onFinish();
								}
								backButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}
			dialog.setContentView(mLayout);
			// The caller's view replaces whatever the layout put in the content area.
			if (contentView != null) {
				((LinearLayout) mLayout.findViewById(R.id.jt_dialog_content))
						.removeAllViews();
				((LinearLayout) mLayout.findViewById(R.id.jt_dialog_content))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return dialog;
		}
		
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				// 结束提示时间
				mLayout.findViewById(R.id.jt_dialog_btn_left).setVisibility(View.VISIBLE);
				mLayout.findViewById(R.id.jt_dialog_btn_left).setEnabled(true);
				mLayout.findViewById(R.id.jt_dialog_btn_left_1).setVisibility(View.GONE);
				((Button)mLayout.findViewById(R.id.jt_dialog_btn_left_1)).setText("您正（被）挑战中，请稍等0秒");
				// Makes isCountdown() false once the countdown is over.
				mCountdownTimeSet = 0;
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// 开始提示时间
				mLayout.findViewById(R.id.jt_dialog_btn_left).setEnabled(false);
				mLayout.findViewById(R.id.jt_dialog_btn_left).setVisibility(View.GONE);
				mLayout.findViewById(R.id.jt_dialog_btn_left_1).setVisibility(View.VISIBLE);				
				((Button)mLayout.findViewById(R.id.jt_dialog_btn_left_1)).setText("您正（被）挑战中，请稍等" + millisUntilFinished / 1000 + "秒");
			}
		}
		
	}
}
