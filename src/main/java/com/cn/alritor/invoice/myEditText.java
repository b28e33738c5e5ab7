/*
 * Replaces the EditText paste action with a filtered paste. Clipboard text is cut down to CJK
 * ideographs and visible ASCII characters, and a toast warns the user when anything was dropped.
 * The result, capped at 500 characters, replaces the whole field. All other context-menu actions
 * go to the default EditText handling.
 */
package com.cn.alritor.invoice;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

public class myEditText extends EditText {

	public myEditText(Context context) {
		super(context);
	}

	public myEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public myEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static final int ID_PASTE = android.R.id.paste;

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Stays false on the paste path, so only the default branch returns the superclass result.
		boolean consumed = false;
		ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		switch (id) {
		case ID_PASTE:// 如果为粘贴操作
			// An empty clipboard has nothing to paste, so the field is left as it is.
			if (!clip.hasText()) {
				break;
			}
			String oldContent = clip.getText().toString();
			// 重新输入过滤之后的文本
			String newContent = "";
			// Splits into single-character strings so each one can be tested on its own.
			String[] list = oldContent.split("");
			for (String s : list) {
				// Keeps ideographs U+4E00–U+9FA5 and ASCII letters, digits and punctuation, and
				// drops spaces, newlines and full-width punctuation; for example "ab c\n中" becomes
				// "abc中".
				if (s.matches("[\u4E00-\u9FA5\\p{Graph}]")) {
					newContent = newContent + s;
				}
			}
			// Filtering only removes characters, so a change in length is enough to show that
			// something was dropped.
			if (oldContent.length() != newContent.length()) {
				Toast toast = Toast.makeText(getContext(), "部分内容无法解析，已自动删除", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}

			if (newContent.length() > 500) {
				newContent = newContent.substring(0, 500);
			}
			// setText replaces the whole field instead of inserting at the cursor, so existing
			// text is lost on paste.
			this.setText(newContent);
			break;

		default:
			consumed = super.onTextContextMenuItem(id);
			break;
		}
		return consumed;
	}
}
