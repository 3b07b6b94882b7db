/*
 * Strips every whitespace character from an EditText after each edit and puts the caret at the end
 * of what is left.
 */
package com.mg.usercentersdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps whitespace out of the field it watches.
 */
public class CharsWatcher implements TextWatcher {

    private final EditText mEditText;

    public CharsWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String kept = text.replaceAll("\\s", "");
        // Rewrite only when something was removed: setText fires afterTextChanged again, and on
        // that second pass the text already equals kept, so the rewriting stops there.
        if (!kept.equals(text)) {
            mEditText.setText(kept);
            mEditText.setSelection(kept.length());
        }
    }
}
