/*
 * A consent gate shown before the splash screen. On first launch a ConsentDialog asks the user to
 * accept, and acceptance is stored so later launches go straight to SplashActivity.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ZfActivity extends Activity {
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundColor(Color.WHITE);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(relativeLayout);
		prefs = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
		// 0 means not yet accepted; only onAccept writes 1.
		int accepted = prefs.getInt("isFirst", 0);
		if (accepted == 0) {
			ConsentDialog  dialog = new ConsentDialog(this);
			dialog.setListener(new ConsentDialog.OnChoiceListener() {
				@Override
				public void onReject() {
					// Rejecting stores nothing, so the dialog shows again on the next launch.
					finish();
				}

				@Override
				public void onAccept() {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("isFirst", 1);
					// commit writes synchronously, so the flag is saved before the splash starts.
					editor.commit();
					openSplash();
				}
			});
			dialog.show();
		} else {
			openSplash();
		}
	}


	private void openSplash() {
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext(),
				"com.lordavia.watermark.component.SplashActivity");
		// The splash is started by class name, and this activity finishes so that back does not
		// return to the blank gate.
		startActivity(intent);
		finish();
	}
}
