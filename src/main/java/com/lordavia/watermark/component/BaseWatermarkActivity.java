/*
 * Base for the app's activities that host the photo-picking screens and the banner ad. Fragments
 * reach it through PhotoActions. Picks and album requests stack new fragments in R.id.container,
 * while showFragmentWithOption clears the back stack and puts one fragment in R.id.container_sub.
 * A camera request goes through a permission check, and a grant starts the camera again with a
 * code mapped back from the request code. onCreate uses AdManager and AppConfig flags, and whether
 * the activity is an EditActivity or a MainActivity, to decide whether to build a banner and load
 * it into R.id.banner_ad; onResume and onDestroy then act on that banner.
 */
package com.lordavia.watermark.component;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.adapter.BannerAd;
import com.lordavia.common.base.CoreActivity;
import com.lordavia.common.base.CoreFragment;
import com.lordavia.core.config.AppConfig;
import com.lordavia.instagram.InstagramFragmentFactory;
import com.lordavia.util.ActivityUtils;
import com.lordavia.watermark.R;
import com.lordavia.watermark.cache.FragmentCallbacks;
import com.lordavia.watermark.component.fragments.AlbumFragment;
import com.lordavia.watermark.component.fragments.AlbumPhotosFragment;
import com.lordavia.watermark.component.fragments.GetMoreFragment;
import com.lordavia.watermark.component.fragments.PhotoPagerFragment;
import com.lordavia.watermark.provider.ResourceItem;
import com.lordavia.watermark.util.DirUtils;
import com.lordavia.watermark.util.PermissionUtils;
import com.lordavia.watermark.util.StringUtils;

import java.io.File;

public abstract class BaseWatermarkActivity extends CoreActivity implements PhotoActions {
    /**
     * Absolute path of the file the camera was last asked to write. launchCamera sets it just
     * before the camera starts; it is null until then.
     */
    protected String photoPath = null;
    /**
     * Null unless onCreate got past every check that hides or skips the banner; onResume and
     * onDestroy test it before using it.
     */
    private BannerAd adBanner;

    /**
     * 显示在 container_sub 中
     */
    protected void showFragment(final Fragment fragment, final String tag) {
        showFragmentWithOption(fragment, tag, false);
    }

    /**
     * 显示在 container_sub 中
     *
     * @param fragment
     * @param tag
     * @param mReplace 是否替换
     */
    protected void showFragmentWithOption(final Fragment fragment, final String tag, final boolean mReplace) {
        String currentTag = null;
        boolean canShow = true;
        // The name of the top back-stack entry is taken as the tag of the fragment on show, and a
        // CoreFragment there can veto leaving through canNavigateAway. With an empty stack nothing
        // can veto.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            currentTag = getSupportFragmentManager().getBackStackEntryAt(count - 1)
                    .getName();
            Fragment curFg = findFragment(currentTag);
            if (curFg != null && curFg instanceof CoreFragment) {
                canShow = ((CoreFragment) curFg).canNavigateAway();
            }
        }
        if (!canShow) {
            return;
        }

        // The whole back stack is popped before the tag check. So when the requested tag is
        // already on top, the stack is still emptied and no fragment is added.
        clearBackStack();
        if (tag.equals(currentTag)) {
            return;
        }

        // Replace swaps out whatever sits in container_sub; otherwise the fragment is added with
        // the two addFragment flags set to true and false.
        if (mReplace) {
            replaceFragment(R.id.container_sub,
                    fragment, tag);
        } else {
            addFragment(R.id.container_sub,
                    fragment, tag, true, false);
        }
    }

    @Override
    public void onItemSelected(ResourceItem item, int requestType) {
        // A ResourceItem described as "Instagram" that has no path opens the Instagram photo list.
        // Any other item, including an "Instagram" one that carries a path, opens the photos of
        // its album. requestType is passed on to either fragment.
        if ("Instagram".equals(item.getDescription())
                && item.getPath() == null) {
            addFragment(R.id.container,
                    InstagramFragmentFactory.newInstance(requestType),
                    "InstagramPhotos", true, true);
        } else {
            addFragment(R.id.container,
                    AlbumPhotosFragment.newInstance(item, requestType),
                    "PhotoFragment", true, true);
        }

    }

    /**
     * With async true the pop is queued to run later; with false it runs at once. An empty stack
     * is left alone.
     */
    public void popBackStackEntry(boolean async) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (async) {
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * 启动系统相机
     */
    protected void launchCamera(int code) {
        // 调用系统相机
        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles ACTION_IMAGE_CAPTURE nothing happens, and photoPath keeps
        // its old value.
        if (intent_camera.resolveActivity(getPackageManager()) != null) {
            File photoDir = DirUtils.getAppDir(this, "photos");
            String currentPhotoName = StringUtils.createFileName(true);
            // new File only builds the path; nothing is written until the camera app saves to the
            // uri.
            File photoFileCurrent = new File(photoDir, currentPhotoName);
            Uri uriForFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(this, "com.lordavia.photo.watermark.xiaomi.fileprovider", photoFileCurrent);
            } else {
                uriForFile = Uri.fromFile(photoFileCurrent);
            }
            // The path is recorded before the camera starts, so the picture can be found by path
            // when the camera returns.
            photoPath = photoFileCurrent.getAbsolutePath();
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
                    uriForFile);
            startActivityForResult(intent_camera, code);
        }
    }

    @Override
    public void onCameraRequested(int code) {
        boolean hasPermission = true;
        // Runtime checks start at Jelly Bean here; below that, hasPermission stays true and the
        // camera opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hasPermission = PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
            if (!hasPermission) {
                // The request code carries the camera code: 4 becomes 0x22 and any other code
                // becomes 0x23. So code 3 comes back as 3 after a grant, but code 7 also comes
                // back as 3. The camera does not start now; onRequestPermissionsResult starts it
                // after a grant.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, code == 4 ? 0x22 : 0x23);
            }
        }
        if (hasPermission)
            launchCamera(code);
    }

    @Override
    public void popFragment() {
        popBackStackEntry(true);
    }

    @Override
    public void showMoreItems() {
        addFragment(R.id.container, GetMoreFragment.newInstance(),
                "GetMoreFragment", true, true);
    }

    /**
     * Nothing in the app reports these to its host.
     */
    @Override
    public void onTextChanged(String content) {
    }

    @Override
    public void onSeekChanged(int p, int i) {
    }

    @Override
    public void onStickerSelected(int stickerRes) {
    }

    @Override
    public void showMoreApps() {
        showMoreItems();
    }

    @Override
    public void capturePhoto(int code) {
        onCameraRequested(code);
    }

    /**
     * The tag "AlbumFragment" is the one the storage permission result reloads.
     */
    @Override
    public void openAlbums(int requestType) {
        addFragment(R.id.container, AlbumFragment.newInstance(requestType),
                "AlbumFragment", true, true);
    }

    @Override
    public void showPhotoPager(int photoCount, int position) {
        addFragment(R.id.container, PhotoPagerFragment.newInstance(photoCount, position),
                "PhotoPagerFragment", true, true);
    }

    /**
     * Opens the editor on the photo, a file:// uri.
     */
    @Override
    public void editPhoto(String uri) {
        startActivity(new Intent(this, EditActivity.class).putExtra("data", uri));
    }

    /**
     * Ads go with the paid version: unless the purchase check answers paid, its store page opens.
     */
    @Override
    public void removeAds() {
        if (!ActivityUtils.isSupported(this)) {
            AppConfig.getInstance().openStore(this, "com.lordavia.photo.watermark.pro");
        }
    }

    @Override
    public void removeAd() {
        removeAds();
    }

    @Override
    public void shareApp() {
        FragmentCallbacks.getInstance().shareApp(this);
    }

    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, not
        // immediate.
        getSupportFragmentManager().popBackStack((String) null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onDataReset() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slot is looked up after super.onCreate, so it is found only if the layout was set by
        // then. An activity without R.id.banner_ad gets no banner.
        View bannerView = findViewById(R.id.banner_ad);
        if (bannerView == null) {
            return;
        }
        // With ads off the slot is hidden. The skipBannerAd case below returns without hiding it.
        if (!AdManager.getInstance().isEnabled()) {
            bannerView.setVisibility(View.GONE);
            return;
        }

        if (AppConfig.getInstance().skipBannerAd()) {
            return;
        }

        boolean isEditing = this instanceof EditActivity;
        // Editor screens show the banner only when showBannerInEditor is on, and MainActivity only
        // when it is off; any other activity passes this check.
        if ((!AppConfig.getInstance().showBannerInEditor() && isEditing)
                || (AppConfig.getInstance().showBannerInEditor() && (this instanceof MainActivity))) {
            bannerView.setVisibility(View.GONE);
            return;
        }

        // adBanner is assigned before loading, so it stays set for onResume and onDestroy even
        // when the try block below fails.
        adBanner = AdManager.getInstance().createBannerAd(this);
        try {
            // The default banner id and the "main_banner" position apply unless editor placement
            // is on, the editor flag is on and this is an EditActivity; in that case the
            // "editor_banner" slot is used.
            String bannerId = AdManager.getInstance().getDefaultParams().getBannerId();
            adBanner.setAdPosition("main_banner");
            if (AppConfig.getInstance().useEditorBannerPosition() && AppConfig.getInstance().showBannerInEditor() && isEditing) {
                bannerId = AdManager.getInstance().getDefaultParams().getSlotId("editor_banner");
                adBanner.setAdPosition("editor_banner");
            }
            // The slot must be a LinearLayout. A cast failure or any load error is caught and
            // printed, and the banner is then not added.
            adBanner.loadAd(bannerId);
            ((LinearLayout) bannerView).addView(adBanner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (adBanner != null) {
            adBanner.refresh();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 0x22 and 0x23 answer onCameraRequested. 0x09 answers a storage request made by a
        // fragment with this activity as the target.
        switch (requestCode) {
            case 0x22:
            case 0x23:
                // An empty grantResults means the request was cancelled, and nothing follows. A
                // camera denial also stops here.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // This maps the code back: 0x22 starts the camera with code 4, and 0x23
                        // starts it with code 3.
                        launchCamera(requestCode == 0x22 ? 4 : 3);
                        return;
                    }
                }
                break;
            case 0x09:// 读取存储权限
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Only a fragment under the tag "AlbumFragment" reloads. Other screens
                        // that ask under 0x09, such as FontFilesFragment, must pick up the grant
                        // themselves.
                        Fragment fragment = findFragment("AlbumFragment");
                        if (fragment != null && fragment instanceof AlbumFragment) {
                            ((AlbumFragment) fragment).reloadAlbums();
                        }
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // This is reached on a denial when shouldShowRequestPermissionRationale
                        // for write storage returns false, as after "don't ask again". The
                        // dialog's OK button opens this app's settings page.
                        new AlertDialog.Builder(this).setTitle(R.string.permission_read_storage)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A "package:" uri naming this app is the data
                                        // ACTION_APPLICATION_DETAILS_SETTINGS expects.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                }).show();
                    }
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a banner that onCreate built is resumed.
        if (adBanner != null) {
            adBanner.resume();
        }
    }
}
