package com.dorvonia.gcwds.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorvonia.gcwds.util.SmileUtils;

/**
 * 聊天输入框：粘贴的文字中的表情符号显示为表情图片，与点选表情插入的效果一致
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				if (!TextUtils.isEmpty(text)) {
					int start = Math.max(getSelectionStart(), 0);
					int end = Math.max(getSelectionEnd(), 0);
					getEditableText().replace(Math.min(start, end), Math.max(start, end),
							SmileUtils.getSmiledText(getContext(), text.toString()));
				}
			}
			return true;
		}
		return super.onTextContextMenuItem(id);
	}
}
