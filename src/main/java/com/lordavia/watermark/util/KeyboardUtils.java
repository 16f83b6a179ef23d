/*
 * Hides or shows the soft keyboard for an EditText through the InputMethodManager; a null context
 * makes either call do nothing.
 */
package com.lordavia.watermark.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void hideKeyboard(Context context, EditText editText) {
        if (null == context) return;
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(final Context context, final EditText editText){
        if(context != null ) {
            editText.requestFocus();
            // Focus is requested first and the show request is posted 200 ms later on the view's
            // queue, so it runs after the EditText has taken focus.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editText != null) {
                        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    }
                }
            }, 200);
        }
    }
}
