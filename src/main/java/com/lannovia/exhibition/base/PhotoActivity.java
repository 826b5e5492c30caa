package com.lannovia.exhibition.base;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.lannovia.exhibition.R;
import com.lannovia.exhibition.common.MakeToast;
import com.lannovia.exhibition.common.util.CompressUtils;
import com.lannovia.exhibition.common.util.LogUtils;
import com.lannovia.exhibition.common.util.OutputToSDCard;
import com.lannovia.exhibition.component.dialog.PictureSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 选择图片的 Activity 基类: 拍照或从相册选择, 按需裁剪、压缩后把本地路径交给 updateImage.
 * Java 写成, 子类可用 String 或 String? 的 key 重写各回调.
 */
public abstract class PhotoActivity extends PermissionActivity {

    private static final String TAG = "PhotoActivity";
    private static final int REQUEST_CODE_PHOTO_PERMISSION = 700;
    private static final int REQUEST_CODE_CAMERA = 701;
    private static final int REQUEST_CODE_GALLERY = 702;

    private PictureSheet pictureSheet;
    // 保存图片时使用的图片
    private ImageView currentImage;
    private String currentKey = "";
    // 编辑已选列表时替换的位置, -1 表示重新选择
    private int editPosition = -1;
    // 每个 key 当前已选的图片
    private final HashMap<String, ArrayList<String>> selectedMap = new HashMap<>();
    private Uri cameraUri;
    private Runnable pendingAction;

    private String[] permissionArray = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 选择完成的回调
     *
     * @param key           showSelectSheet 时传入的标识
     * @param bitmapSrcList 本地图片路径
     */
    public abstract void updateImage(String key, ArrayList<String> bitmapSrcList);

    public abstract boolean isNeedCrop(String key);

    public abstract boolean isNeedSquare(String key);

    public abstract boolean isNeedCompress(String key);

    public abstract int getMaxSelectCount(String key);

    @Override
    protected String[] getPermissionArray() {
        return permissionArray;
    }

    @Override
    protected void setPermissionArray(String[] permissionArray) {
        this.permissionArray = permissionArray;
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE_PHOTO_PERMISSION;
    }

    @Override
    protected int getRequestMessage() {
        return R.string.request_permission_message_camera;
    }

    @Override
    protected Function1<List<String>, Unit> getSuccessFun() {
        return grantPermissions -> {
            runPendingAction();
            return Unit.INSTANCE;
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureSheet = new PictureSheet(this);
        pictureSheet.setOnPictureSelectListener(new PictureSheet.OnPictureSelectListener() {
            @Override
            public void onTakePhotoClick() {
                pictureSheet.dismiss();
                withPermission(() -> takePhoto());
            }

            @Override
            public void onSelectPictureClick() {
                pictureSheet.dismiss();
                withPermission(() -> selectPicture());
            }

            @Override
            public void onSavePictureClick() {
                pictureSheet.dismiss();
                withPermission(() -> savePicture());
            }
        });
    }

    /**
     * 设置保存图片时使用的 ImageView
     */
    public void setCurrentImage(ImageView imageView) {
        currentImage = imageView;
    }

    public void showSelectSheet(boolean saveEnabled) {
        showSelectSheet(saveEnabled, "");
    }

    public void showSelectSheet(boolean saveEnabled, String key) {
        showSelectSheet(saveEnabled, false, -1, key);
    }

    /**
     * @param isEdit   为 true 时替换 key 已选列表中 position 处的图片(position 超出时追加), 回调整个列表
     * @param position 编辑的位置
     */
    public void showSelectSheet(boolean saveEnabled, boolean isEdit, int position, String key) {
        currentKey = key == null ? "" : key;
        editPosition = isEdit ? Math.max(position, 0) : -1;
        pictureSheet.show(saveEnabled);
    }

    private void withPermission(Runnable action) {
        for (String permission : getPermissionArray()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingAction = action;
                requestPermission();
                return;
            }
        }
        action.run();
    }

    private void runPendingAction() {
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            MakeToast.create(R.string.toast_camera_unavailable);
            return;
        }
        // 拍照结果写入相册的新条目, 没有时取返回的缩略图
        try {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (Exception e) {
            cameraUri = null;
        }
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void selectPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (getRemainCount() > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            MakeToast.create(R.string.toast_gallery_unavailable);
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    private void savePicture() {
        Drawable drawable = currentImage == null ? null : currentImage.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            MakeToast.create(R.string.toast_save_picture_fail);
            return;
        }
        try {
            OutputToSDCard.saveBitmapToAlbum(null, ((BitmapDrawable) drawable).getBitmap(),
                    Bitmap.CompressFormat.JPEG, 100, this);
        } catch (Exception e) {
            LogUtils.e(TAG, "save picture failed", e);
            MakeToast.create(R.string.toast_save_picture_fail);
        }
    }

    /**
     * 本次最多可选的数量
     */
    private int getRemainCount() {
        int max = Math.max(getMaxSelectCount(currentKey), 1);
        if (editPosition < 0) {
            return max;
        }
        ArrayList<String> selected = selectedMap.get(currentKey);
        int size = selected == null ? 0 : selected.size();
        return editPosition < size ? 1 : Math.max(max - size, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_CAMERA && requestCode != REQUEST_CODE_GALLERY) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // 取消拍照时删除相册中的空条目
            if (requestCode == REQUEST_CODE_CAMERA && cameraUri != null) {
                try {
                    getContentResolver().delete(cameraUri, null, null);
                } catch (Exception ignored) {
                }
            }
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (requestCode == REQUEST_CODE_CAMERA) {
            String path = null;
            if (cameraUri != null) {
                path = copyToLocal(cameraUri);
            }
            if (path == null && data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                path = saveToLocal((Bitmap) data.getExtras().get("data"));
            }
            if (path != null) {
                paths.add(path);
            }
        } else if (data != null) {
            int remain = getRemainCount();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount() && paths.size() < remain; i++) {
                    String path = copyToLocal(clipData.getItemAt(i).getUri());
                    if (path != null) {
                        paths.add(path);
                    }
                }
            } else if (data.getData() != null) {
                String path = copyToLocal(data.getData());
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        if (paths.isEmpty()) {
            MakeToast.create(R.string.toast_select_picture_fail);
            return;
        }
        for (int i = 0; i < paths.size(); i++) {
            paths.set(i, processImage(paths.get(i)));
        }
        deliver(paths);
    }

    /**
     * 按需裁剪和压缩, 返回处理后的路径
     */
    private String processImage(String path) {
        if (isNeedCrop(currentKey)) {
            Bitmap source = BitmapFactory.decodeFile(path);
            if (source != null) {
                Bitmap cropped = cropCenter(source, isNeedSquare(currentKey));
                String croppedPath = saveToLocal(cropped);
                if (croppedPath != null) {
                    path = croppedPath;
                }
            }
        }
        if (isNeedCompress(currentKey)) {
            try {
                CompressUtils.compressBitmap(path, this);
            } catch (Exception e) {
                LogUtils.e(TAG, "compress failed", e);
            }
        }
        return path;
    }

    /**
     * 裁剪居中区域: 正方形, 或横图 4:3 / 竖图 3:4
     */
    private Bitmap cropCenter(Bitmap source, boolean square) {
        int width = source.getWidth();
        int height = source.getHeight();
        int targetWidth;
        int targetHeight;
        if (square) {
            targetWidth = targetHeight = Math.min(width, height);
        } else if (width >= height) {
            targetWidth = Math.min(width, height * 4 / 3);
            targetHeight = Math.min(height, targetWidth * 3 / 4);
        } else {
            targetHeight = Math.min(height, width * 4 / 3);
            targetWidth = Math.min(width, targetHeight * 3 / 4);
        }
        targetWidth = Math.max(targetWidth, 1);
        targetHeight = Math.max(targetHeight, 1);
        return Bitmap.createBitmap(source, (width - targetWidth) / 2, (height - targetHeight) / 2,
                targetWidth, targetHeight);
    }

    private void deliver(ArrayList<String> paths) {
        ArrayList<String> result;
        if (editPosition >= 0) {
            result = selectedMap.get(currentKey);
            if (result == null) {
                result = new ArrayList<>();
            }
            if (editPosition < result.size()) {
                result.set(editPosition, paths.get(0));
            } else {
                result.addAll(paths);
            }
            int max = Math.max(getMaxSelectCount(currentKey), 1);
            while (result.size() > max) {
                result.remove(result.size() - 1);
            }
        } else {
            result = paths;
        }
        selectedMap.put(currentKey, result);
        updateImage(currentKey, new ArrayList<>(result));
    }

    private File newLocalFile() {
        File dir = new File(getCacheDir(), "picture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "IMG_" + System.nanoTime() + ".jpg");
    }

    private String copyToLocal(Uri uri) {
        File file = newLocalFile();
        try (InputStream input = getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            if (input == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "copy picture failed: " + uri, e);
            return null;
        }
        return file.length() > 0 ? file.getPath() : null;
    }

    private String saveToLocal(Bitmap bitmap) {
        File file = newLocalFile();
        try (OutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        } catch (Exception e) {
            LogUtils.e(TAG, "save picture failed", e);
            return null;
        }
        return file.getPath();
    }
}
