package com.lordavia.watermark.component;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.common.adapter.BaseRecyclerAdapter;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.FileListAdapter;
import com.lordavia.watermark.adapter.PathAdapter;
import com.lordavia.watermark.provider.ItemInfo;
import com.lordavia.watermark.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontFilesFragment extends BaseWatermarkFragment {

    private RecyclerView fileList;

    private FileListAdapter fileAdapter;
    private PathAdapter pathAdapter;
    private RecyclerView pathList;

    /**
     * Path of Environment.getExternalStorageDirectory(); breadcrumbs and navigation paths are
     * built relative to it.
     */
    private String rootPath;
    /**
     * Null until a directory has been listed; onResume relies on that to retry the first load.
     */
    private File currentDir;
    /**
     * The tip row is shown only when the listed directory has no entries, and clicking it goes up
     * one level.
     */
    private View tipsView;

    private void loadDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return;
        }

        currentDir = directory;

        String currentPath = directory.getPath();
        String dirPathDesc = "";
        // With rootPath "/storage/emulated/0" and the current path
        // "/storage/emulated/0/Fonts/ttf", the text after the root is "Fonts/ttf". It becomes
        // "/Fonts/ttf" and splits into "", "Fonts" and "ttf", and the empty first segment stands
        // for the root. At the root itself the split gives the single segment "".
        if (rootPath.length() + 1 < currentPath.length()) {
            dirPathDesc = currentPath.substring(rootPath.length() + 1);
            if (!TextUtils.isEmpty(dirPathDesc)) {
                dirPathDesc = "/" + dirPathDesc;
            }
        }
        List<String> paths = Arrays.asList(dirPathDesc.split("/"));
        pathAdapter.setItems(paths);
        pathAdapter.notifyDataSetChanged();
        // Scrolls to the deepest segment when the breadcrumb holds more than the root.
        if (pathAdapter.getItemCount() > 1) {
            pathList.scrollToPosition(pathAdapter.getItemCount() - 1);
        }
        File[] files = directory.listFiles();

        // listFiles() returns null when the directory cannot be read. The file list is then shown
        // empty, so no row stands for a file of the directory left behind.
        if (files == null) {
            files = new File[0];
        }

        List<ItemInfo> filesInfo = new ArrayList<>();
        for (File f : Arrays.asList(files)) {
            String fileName = f.getName();
            String extName = null;
            // Only regular files are filtered. A file whose last dot follows at least one
            // character must end in .ttf in any case, so "A.TTF" passes. Directories, names
            // without a dot and names that start with their only dot, such as ".ttf" itself, are
            // kept with a null extension.
            if (f.isFile()) {
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex > 0) {
                    extName = fileName.substring(dotIndex).toLowerCase();
                    if (!".ttf".equals(extName)) {
                        continue;
                    }
                }
            }
            ItemInfo item = new ItemInfo();
            item.setTitle(fileName);
            // The extension is lowercased. It is null for directories and for files without an
            // extension. onFileClicked applies a font only when it equals ".ttf".
            item.setExtension(extName);
            // Directories are marked not enabled, and files enabled.
            item.setEnabled(f.isFile());
            filesInfo.add(item);
        }

        fileAdapter.setItems(filesInfo);
        fileAdapter.notifyDataSetChanged();
        tipsView.setVisibility(filesInfo.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void onFileClicked(int postion) {
        ItemInfo itemInfo = fileAdapter.getItem(postion);
        // The item is checked again against currentDir and the file system. A directory goes to
        // loadDirectory, while a file without the .ttf extension, or one tapped with no host
        // callback, does nothing.
        File f = new File(currentDir, itemInfo.getTitle());
        if (f.isFile()) {
            if (itemInfo.getExtension() != null &&
                    itemInfo.getExtension().equals(".ttf") && getEditorCallback() != null) {
                getEditorCallback().applyFontUri(Uri.fromFile(f));
            }
        } else {
            loadDirectory(f);
        }
    }

    private void navigateToPathLevel(int postion) {
        StringBuilder dir = new StringBuilder();
        // Joins rootPath with segments 1 to postion; segment 0 is the empty root segment and is
        // replaced by rootPath. With the segments "", "Fonts" and "ttf", position 1 gives
        // "/storage/emulated/0/Fonts" and position 0 gives the root.
        for (int i = 0; i <= postion; i++) {
            dir.append(i == 0 ? rootPath : pathAdapter.getItem(i));
            if (i < postion) {
                dir.append("/");
            }
        }

        File targetFile = new File(dir.toString());
        // A path that names a file is ignored; loadDirectory ignores a missing one.
        if (targetFile.isFile()) {
            return;
        }

        loadDirectory(targetFile);
    }

    public FontFilesFragment() {

    }

    public static Fragment newInstance() {
        return new FontFilesFragment();
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView actionTitle = findView(R.id.action_title);
        actionTitle.setText(R.string.local_fonts);

        View btnBack = findView(R.id.action_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        tipsView = findView(R.id.btn_tips);

        fileAdapter = new FileListAdapter(getContext());
        fileList = findView(R.id.list);
        fileList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        fileList.setAdapter(fileAdapter);

        pathAdapter = new PathAdapter(getContext());
        pathList = findView(R.id.list_paths);
        pathList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        pathList.setAdapter(pathAdapter);

        fileAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                onFileClicked(i);
            }
        });

        pathAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                navigateToPathLevel(i);
            }
        });

        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Count minus two is the parent of the deepest segment. At the root, or one level
                // below it, this is the root itself: a count of 1 gives -1, which is clamped to 0.
                int position = pathAdapter.getItemCount() - 2;
                navigateToPathLevel(position < 0 ? 0 : position);
            }
        });

        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hasPermission = PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!hasPermission) {
                // The answer to 0x09 reaches the host activity's onRequestPermissionsResult. This
                // fragment loads the list in onResume, once the grant is in.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0x09);
            }
        }

        // rootPath is set whether or not the permission is held, because onResume needs it for the
        // deferred load and loadDirectory needs it for the breadcrumbs.
        File rootPathFile = Environment.getExternalStorageDirectory();
        rootPath = rootPathFile.getPath();

        if (hasPermission) {
            loadDirectory(rootPathFile);
        }
    }

    /**
     * The storage grant goes to the host activity; the list loads when this screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This also retries on every resume until a load succeeds, for example while the root
        // directory is missing.
        if (currentDir == null && PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadDirectory(new File(rootPath));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_files;
    }
}
