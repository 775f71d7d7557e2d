/*
 * Bridge screen with no layout: it opens the system image picker and turns the returned URIs into
 * Photo entries and paths for the caller. onCreate launches ACTION_GET_CONTENT once;
 * onActivityResult collects URIs, resolves each to a File, keeps those that exist and meet the
 * minimum size until the count limit is reached, and returns them under EasyPhotos' keys. Any
 * cancel or launch failure returns RESULT_CANCELED with no data.
 */
package cn.meldario.lib.photo.easyphotos.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.talrolor.lib.util.file.FileUtils;
import cn.meldario.lib.photo.easyphotos.EasyPhotos;
import cn.meldario.lib.photo.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册页面: 打开系统图库选择图片, 把选中的图片 (不超过张数上限, 不小于最小文件大小) 交回调用方
 */
public class EasyPhotosActivity extends Activity {

    public static final String EXTRA_COUNT = "keyOfEasyPhotosCount";
    public static final String EXTRA_MIN_FILE_SIZE = "keyOfEasyPhotosMinFileSize";
    public static final String EXTRA_AUTHORITY = "keyOfEasyPhotosAuthority";

    /**
     * Private request code; only results carrying 11 are processed.
     */
    private static final int REQUEST_GALLERY = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on a fresh start, so a recreated screen does not open a second picker and
        // instead waits for the pending result.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Multi-select only when more than one photo is allowed, e.g. a count of 3 sends true
            // and the default of 1 sends false.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_COUNT, 1) > 1);
            try {
                startActivityForResult(intent, REQUEST_GALLERY);
            } catch (Exception e) {
                // With no picker app installed the launch throws, and the caller gets a plain
                // cancel.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and the screen stays open.
        if (requestCode != REQUEST_GALLERY) {
            return;
        }
        // Back from the picker or a missing Intent both return RESULT_CANCELED with no result
        // data.
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Multi-select pickers return ClipData and single-select ones return getData; ClipData is
        // checked first and getData is used only when it is null.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        int minFileSize = getIntent().getIntExtra(EXTRA_MIN_FILE_SIZE, 0);
        ArrayList<Photo> photos = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Only kept photos count toward the limit, e.g. count 2 with picks [too small, ok, ok,
            // ok] keeps the second and third.
            if (photos.size() >= count) {
                break;
            }
            File file = FileUtils.getFileFromUri(uri, this);
            // URIs that cannot be resolved to an existing file are skipped, as are files under the
            // limit, e.g. minFileSize 10240 drops an 8000-byte file.
            if (file != null && file.exists() && file.length() >= minFileSize) {
                photos.add(new Photo(file.getName(), file.getPath()));
                paths.add(file.getPath());
            }
        }
        Intent result = new Intent();
        // Returns RESULT_OK even when every pick was filtered out, so callers must handle an empty
        // list.
        result.putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos);
        result.putStringArrayListExtra(EasyPhotos.RESULT_PATHS, paths);
        // Always false, since this screen offers no original-image choice.
        result.putExtra(EasyPhotos.RESULT_SELECTED_ORIGINAL, false);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
