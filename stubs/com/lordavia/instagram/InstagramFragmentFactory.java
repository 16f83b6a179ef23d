// Stand-in for the maker's Instagram photo module (a sign-in service that is not rebuilt here):
// its page only says that the service is not available.
package com.lordavia.instagram;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.watermark.R;

public final class InstagramFragmentFactory {
    private InstagramFragmentFactory() {
    }

    public static Fragment newInstance(int requestType) {
        return new UnavailableFragment();
    }

    public static class UnavailableFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getContext());
            view.setText(R.string.instagram_unavailable);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.WHITE);
            view.setClickable(true);
            return view;
        }
    }
}
