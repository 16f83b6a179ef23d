/*
 * Shows photos in a swipeable pager with a "current / total" title, a share button and an edit
 * button. newInstance stores the total count and start position, onAttach takes the host as
 * PhotoSource when it implements it, and initViews builds PhotoPagerAdapter from both and jumps to
 * the start page. Share and edit both act on the pager's current page through the adapter's cached
 * path.
 */
package com.lordavia.watermark.component.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.common.base.BaseFragment;
import com.lordavia.watermark.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.File;
import java.util.Locale;

public class PhotoPagerFragment extends BaseFragment {

    private TextView titleView;
    private ViewPager pager;
    private int photoCount = 0;
    private int position = 0;
    private PhotoPagerAdapter adapter;
    /**
     * Set in onAttach only when the host context implements PhotoSource; otherwise it stays null
     * and every page is blank.
     */
    private PhotoSource photoSource;

    public static Fragment newInstance(int photoSize, int position) {
        Bundle args = new Bundle();
        args.putInt("photos_size", photoSize);
        args.putInt("photo_position", position);
        Fragment fragment = new PhotoPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void updatePageTitle(int position) {
        // Positions are zero-based, so page 0 of 10 reads "1 / 10"; Locale.US keeps the digits
        // ASCII.
        titleView.setText(String.format(Locale.US, "%d / %d", position + 1, photoCount));
    }

    private void sharePhoto(int position) {
        String path = adapter.getPath(position);
        if (TextUtils.isEmpty(path))
            return;

        Uri uri = Uri.parse(path);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.lordavia.photo.watermark.xiaomi.fileprovider", new File(uri.getPath())));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        photoCount = getArguments().getInt("photos_size");
        position = getArguments().getInt("photo_position");

        View back = findView(R.id.action_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        titleView = findView(R.id.action_title);
        // Sets the title for the start page before the pager exists; later changes come from
        // onPageSelected.
        updatePageTitle(position);
        findView(R.id.action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePhoto(pager.getCurrentItem());
            }
        });

        findView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current page's path to the editor, then leaves this screen; without a
                // callback the button does nothing.
                if (getCallback() != null) {
                    getCallback().editPhoto(adapter.getPath(pager.getCurrentItem()));
                    getActivity().onBackPressed();
                }
            }
        });

        pager = findView(R.id.pager);
        adapter = new PhotoPagerAdapter(getContext(), photoCount, photoSource);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageTitle(position);
            }
        });
        adapter.notifyDataSetChanged();
        // Jumps to the page given in the arguments; onPageSelected then keeps the title in step.
        pager.setCurrentItem(position);
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.black;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photos_pager;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before the fragment's view is created, so photoSource is ready when
        // initViews builds the adapter.
        if (context instanceof PhotoSource) {
            photoSource = (PhotoSource) context;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared Picasso cache when the pager screen is destroyed.
        PicassoTools.clearCache(Picasso.with(getContext()));
        super.onDestroy();
    }
}
