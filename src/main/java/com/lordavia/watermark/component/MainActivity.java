package com.lordavia.watermark.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.fragments.MainFragment;
import com.lordavia.watermark.component.fragments.PhotoSource;

/**
 * Home: MainFragment at the root of container; album, pager and more pages are added over it.
 */
public class MainActivity extends BaseWatermarkActivity implements PhotoSource {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MainFragment.newInstance(), "MainFragment").commit();
        }
    }

    /**
     * The photo pager reads its paths from the open album.
     */
    @Override
    public String getPhotoPath(int index) {
        Fragment fragment = findFragment("PhotoFragment");
        return fragment instanceof PhotoSource ? ((PhotoSource) fragment).getPhotoPath(index) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote the photo to photoPath.
        if (requestCode == 4 && resultCode == RESULT_OK && photoPath != null) {
            editPhoto("file://" + photoPath);
        }
    }
}
