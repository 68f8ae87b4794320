/*
 * A builder that differs from CustomDialogOblique.Builder only in the layout it inflates. The
 * title, the buttons and create() are inherited.
 */
package util;

import android.content.Context;

import com.example.sharedpraking.R;

/**
 * 自定义对话框：标题和两个按钮，长文本左对齐
 */
public class CustomDialogLeft {

	public static class Builder extends CustomDialogOblique.Builder {

		public Builder(Context context) {
			super(context, R.layout.custom_dialog_left);
		}
	}
}
