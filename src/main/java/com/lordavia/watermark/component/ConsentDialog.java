/*
 * Shows a dialog that cannot be cancelled, with accept and reject buttons that both call onClick.
 * onClick dismisses the dialog, then passes the choice to the listener given to setListener.
 */
package com.lordavia.watermark.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lordavia.watermark.R;

/**
 * First-launch consent: the user agreement and privacy policy. It cannot be cancelled, so one of
 * the two choices is always reported.
 */
public class ConsentDialog extends Dialog implements View.OnClickListener {
    private OnChoiceListener listener;

    public ConsentDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_consent);
        setCancelable(false);
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_reject).setOnClickListener(this);
    }

    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, even when no listener has been set. In that case the
        // choice is not reported anywhere.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.btn_accept) {
            listener.onAccept();
        } else {
            listener.onReject();
        }
    }

    public interface OnChoiceListener {
        void onReject();

        void onAccept();
    }
}
