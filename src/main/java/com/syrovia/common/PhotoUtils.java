/*
 * Builds intents for taking a photo, picking an image and cropping, and saves image bytes into
 * shared storage. createImageUri makes the destination for capture and crop output and records it
 * in the static lastImageUri and lastImagePath, so the code handling the activity result can find
 * the file. Saving takes one of two paths: on API 30 and above the bytes are written through
 * MediaStore without permissions; below that, storage permissions are requested and a JPEG is
 * written to a directory.
 */
package com.syrovia.common;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import text.TextBuilder;
import com.syrovia.view.BaseActivity;
import com.syrovia.view.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoUtils {

    /**
     * Request codes 10001, 10002 and 10003 for capture, pick and crop. They stay distinct so a
     * result callback can tell them apart.
     */
    public static final int REQUEST_CAPTURE     = 10000 + 1 + 0;
    public static final int REQUEST_PICK        = 10000 + 1 + 1;
    public static final int REQUEST_CROP        = 10000 + 1 + 2;

    /**
     * Overwritten by every createImageUri call, including the one inside createCropIntent, so
     * these always describe the most recently created destination. The URI is written under
     * BaseApplication.LOCK, but the path is written without the lock.
     */
    public static Uri lastImageUri;
    public static String lastImagePath = "";

    /**
     * 创建拍照intent
     *
     * @return
     */
    public static Intent createCaptureIntent(Context context) {
        // Each capture intent creates a new destination file or row, and may be null when external
        // cache storage is missing.
        Uri fileUri = createImageUri(context);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.putExtra("orientation", 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The grant flags let the camera app write to the content URI that is passed as
            // EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }
    /**
     * 创建选择图片intent
     *
     * @return
     */
    public static Intent createPickImageIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Accepts any image type. CATEGORY_OPENABLE limits results to items that can be opened as
        // a stream.
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Returns copyStream's result. A missing provider, an unreadable URI or an unwritable path
     * ends in the catch and returns false.
     */
    public static boolean copyUriToFile(Uri uri, String modelFileFullPath){
        if (uri == null || StringUtils.isEmpty(modelFileFullPath)) return false;
        try{
            InputStream is = BaseApplication.getContext().getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(modelFileFullPath);
            return FileUtils.copyStream(is, fos);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 设置一个空的VmPolicy
     */
    public static void allowFileUriExposure() {
        // Replaces the process-wide VM policy with one built from a fresh builder, which has no
        // detections enabled.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * 获取照片的旋转信息
     * @param path
     * @return
     */
    public static int getExifRotation(String path) {
        // Only the three plain rotations are mapped. Normal, flipped or unknown orientations, and
        // an IOException while reading the file, all return 0.
        int angle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            //获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    public static Uri createImageUri(Context context) {
        if (context == null) return null;

        Uri fileUri = null;

        // 创建存储图片文件的URI
        String imageFileName = String.format("%s.jpeg", IdGenerator.generate());
        // getExternalCacheDir returns null when shared storage is unavailable, and no URI is
        // created then. mkdir creates only the last level.
        File parentDir = context.getExternalCacheDir();
        if (parentDir == null) return null;
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }
        // 申请一个存储用文件
        File imageFile = new File(parentDir.getAbsolutePath(), imageFileName);
        lastImagePath = imageFile.getAbsolutePath();
        // On API 24 and above, a MediaStore row is inserted whose DATA column points at the cache
        // file, and its content URI is returned. Below that, the empty file is created directly
        // and exposed as a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            fileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            // 检查是否存在
            if (FileUtils.isExistingFile(imageFile)) {
                // 删除文件
                FileUtils.deleteQuietly(imageFile);
            }
            try {
                // 创建文件
                if (imageFile.createNewFile()) {
                    fileUri = Uri.fromFile(imageFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        synchronized (BaseApplication.LOCK) {
            lastImageUri = fileUri;
        }
        return fileUri;
    }

    /**
     * 保存图片
     * @param context
     * @param imgData
     */
    public static void saveImage(final Context context,final byte[] imgData,final String imagePre){
        // API 30 and above writes through MediaStore and needs no storage permission. Below that,
        // only a BaseActivity context can request permissions; any other context saves nothing and
        // shows no toast.
        if (Build.VERSION.SDK_INT >= 30){ // Android 11
            saveImageToMediaStore(context,imgData,imagePre);
        }else {
            if (context instanceof BaseActivity){
                final String[] permissWrite = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionUtil.requestPermissions((BaseActivity) context,permissWrite, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onFailed(String[] permission, int requestCode) {
                        super.onFailed(permission, requestCode);
                        ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
                    }
                    @Override
                    public void onSuccess(String[] grantPermissions) {
                        // Permissions are checked again after the callback, and saving happens
                        // only when both are held.
                        if (PermissionUtil.hasPermissions((BaseActivity) context, permissWrite)) {
                            saveImageToDirectory(context, imgData,null,imagePre);
                        } else {
                            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
                        }
                    }
                });
            }
        }
    }

    public static void saveImageToDirectory(Context context, final byte[] imgData, String path, String imagePre) {
        if (imgData == null) return;
        // The bytes are decoded and then re-encoded, so any decodable format is stored as JPEG at
        // quality 80. Undecodable bytes show the failure toast.
        Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        if (bm == null) {
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
            return;
        }
        DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        // The file name is the prefix plus a second-resolution timestamp, e.g. "img" gives
        // "img20240305102030.JPEG". Two saves within the same second with the same prefix use the
        // same name.
        String fileName = TextBuilder.of(imagePre).append(fmt.format(new Date())).append(".JPEG").toString();
        if (StringUtils.isEmpty(path)){
            // 保存至默认下载目录
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        File directory = new File(path);
        if (!directory.exists()) {
            // 文件夹不存在创建文件夹
            directory.mkdir();
        }
        File f = new File(directory, fileName);
        FileOutputStream fos = null;
        boolean status = false;
        try {
            fos = new FileOutputStream(f);
            status = bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(f);
            // Asks the media scanner to index the file so that galleries show it. This broadcast
            // is sent whether or not compress succeeded.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (status) {
                ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzCommon_image_save_success));
            }else {
                ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }


    }

    public static void saveImageToMediaStore(Context context, final byte[] imgData, String imagePre){
        // Does nothing below API 30 or when the data is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && imgData != null) {
            long currentPhotoTime = System.currentTimeMillis();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            if (bitmap == null) {
                ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
                return;
            }
            // 指定存储相对路径
            String picturePath = Environment.DIRECTORY_PICTURES + File.separator + ResourceUtils.getString(R.string.app_name);
            DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
            // 创建保存图片的文件名
            String fileName = TextBuilder.of(imagePre).append(fmt.format(new Date())).toString();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, picturePath);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            // The MIME type is PNG, matching the PNG encoding below.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.DATE_ADDED, currentPhotoTime / 1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentPhotoTime / 1000);
            // While IS_PENDING is 1 the item is hidden from other apps. DATE_EXPIRES lets the
            // system remove it after one day if it is never finalised.
            values.put(MediaStore.MediaColumns.DATE_EXPIRES, (currentPhotoTime + DateUtils.DAY_IN_MILLIS) / 1000);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1); // 设置IS_PENDING为1, 等图片保存完后再显示
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try {
                    try (OutputStream fos = contentResolver.openOutputStream(uri)) {
                        boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        if (!result) {
                            throw new IOException("Failed to compress");
                        }
                    }
                    // The values are cleared so that the update changes only the pending flag and
                    // the expiry.
                    values.clear();
                    // 写入完成后将IS_PENDING复原为0
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    // 清除过期时间
                    values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                    // The success toast depends on the update touching at least one row.
                    int update = contentResolver.update(uri, values, null,null);
                    if (update > 0) {
                        ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzCommon_image_save_success));
                    }else {
                        ToastUtils.showTextAnywhere(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
                    }
                } catch (IOException e) {
                    // A failed write or compress deletes the pending row, and no toast is shown.
                    contentResolver.delete(uri, null);
                }
            }
        }
    }

    /**
     * 创建裁剪Intent
     *
     * @param srcUri
     * @param w
     * @param h
     * @return
     */
    public static Intent createCropIntent(Context context, Uri srcUri, int w, int h) {
        // Asks an external crop activity to edit srcUri. The read grant lets it open a content
        // URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(srcUri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        // aspectX，aspectY是宽高比例
        intent.putExtra("aspectX", w);
        intent.putExtra("aspectY", h);
        // 不直接返回图片数据
        intent.putExtra("return-data", false);
        // 输出图片的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 不启用人脸识别
        intent.putExtra("noFaceDetection", true);
        // 输出到新建的图片Uri
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, createImageUri(context));
        return intent;
    }
}
