package com.du.android.core.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher doing nothing, for subclasses that need only some of its methods.
 */
public class TextWatcherAdapter implements TextWatcher {

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
    }

}
