/*
 * Shows one image file full screen in a zoomable view and offers to share it. newInstance stores
 * the file path, initViews reads it back and calls loadImage, and the share button sends that same
 * path through a FileProvider.
 */
package com.lordavia.watermark.component.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.lordavia.analytics.firebase.LordaviaAnalyticsService;
import com.lordavia.common.base.BaseFragment;
import com.lordavia.watermark.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class ImagePreviewFragment extends BaseFragment {

    private ImageViewTouch imageView;
    private String imagePath;
    private View progressView;

    public static final Fragment newInstance(String path) {
        Fragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("_path", path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The file is exposed through the app's FileProvider authority instead of a raw file URI, and
     * the read-grant flag lets the chosen app open it; imagePath must already have been set by
     * initViews.
     */
    private void sharePreview() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.lordavia.photo.watermark.xiaomi.fileprovider", new File(imagePath)));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {

        ((TextView) findView(R.id.action_title)).setText(R.string.share);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        findView(R.id.action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePreview();
            }
        });

        imageView = findView(R.id.photo);
        progressView = findView(R.id.progress1);
        imagePath = getArguments().getString("_path");
        loadImage(imagePath);
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "编辑后预览");
    }

    public void loadImage(String path) {
        progressView.setVisibility(View.VISIBLE);
        String url = "file://" + path;
        Picasso picasso = Picasso.with(getContext());
        picasso.invalidate(url);
        picasso.load(url).memoryPolicy(MemoryPolicy.NO_CACHE).fit().centerInside().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.black;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_preview;
    }
}
