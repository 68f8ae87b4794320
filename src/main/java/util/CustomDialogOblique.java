/*
 * Builds a themed dialog with a title and two buttons. The Builder collects the title, the button
 * texts and the listeners through chained setters. create() inflates the layout, fills in the
 * texts and connects each button to its listener, passing the dialog and the matching BUTTON_
 * constant. The constructor is private, so Builder.create() is the only way to get an instance.
 */
package util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.sharedpraking.R;

/**
 * 自定义对话框：标题和两个按钮
 */
public class CustomDialogOblique extends Dialog {

	/**
	 * Every instance uses the R.style.Dialog theme passed in by create().
	 */
	private CustomDialogOblique(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int layoutId;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this(context, R.layout.custom_dialog_oblique);
		}

		/**
		 * Package-private, so subclasses in this package such as CustomDialogLeft can supply their
		 * own layout. That layout must contain title, positiveButton and negativeButton views.
		 */
		Builder(Context context, int layout) {
			this.context = context;
			this.layoutId = layout;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 按当前的标题、按钮文字和监听生成对话框，之后对Builder的修改不影响它
		 */
		public CustomDialogOblique create() {
			final CustomDialogOblique dialog = new CustomDialogOblique(context, R.style.Dialog);
			// The listeners are captured in final locals here. This is how the snapshot is taken,
			// and it lets the anonymous click handlers below use them.
			final DialogInterface.OnClickListener positive = positiveButtonClickListener;
			final DialogInterface.OnClickListener negative = negativeButtonClickListener;
			// The layout is inflated with a null parent, so it is attached only later through
			// setContentView.
			View layout = LayoutInflater.from(context).inflate(layoutId, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// 确定按钮
			Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clicking does not dismiss the dialog. The listener receives the dialog and
					// must dismiss it itself if that is wanted.
					negative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			// 取消按钮
			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
