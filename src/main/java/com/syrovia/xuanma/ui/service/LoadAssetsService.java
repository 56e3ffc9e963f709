/*
 * Copies bundled asset files into a directory on storage, away from the main thread.
 * onStartCommand hands copyAssets to the shared background executor and stops itself with its
 * startId once copying ends; copyAssets can also be called directly. Each file is read fully into
 * memory, then written only when the target is missing or its length differs.
 */
package com.syrovia.xuanma.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.syrovia.common.FileUtils;
import com.syrovia.xuanma.constant.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import cache.BackgroundExecutor;

/**
 * Copies the hazard pictograms shipped in assets/wfbs to Constants.TEMPLATE_IMAGE_PATH, where
 * Constants.WFTypeResMap points the label templates at them, then stops.
 */
public final class LoadAssetsService extends Service {
    public static final String ASSETS_DIRECTORY = "wfbs";

    public static void start(Context context, @Nullable Bundle extras) {
        Intent intent = new Intent(context, LoadAssetsService.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops the service only when this is the latest start. An earlier task
        // that finishes first therefore does not stop the service while a later one is still
        // copying.
        BackgroundExecutor.getExecutor().execute(() -> {
            copyAssets(this);
            stopSelf(startId);
        });
        // Not sticky: if the process is killed, the copy is not retried until the next start call.
        return START_NOT_STICKY;
    }

    /**
     * Copies each pictogram whose file is missing or of another size; returns how many it wrote.
     */
    public static int copyAssets(Context context) {
        AssetManager assets = context.getAssets();
        File directory = new File(Constants.TEMPLATE_IMAGE_PATH);
        // If the target directory neither exists nor can be created, copying stops with a result
        // of 0.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return 0;
        }
        int copied = 0;
        try {
            String[] names = assets.list(ASSETS_DIRECTORY);
            if (names == null) {
                return 0;
            }
            // An IOException from any file ends the loop; files already written still count in the
            // result.
            for (String name : names) {
                if (copy(assets, ASSETS_DIRECTORY + "/" + name, new File(directory, name))) {
                    copied++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copied;
    }

    private static boolean copy(AssetManager assets, String assetPath, File target) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = assets.open(assetPath)) {
            if (!FileUtils.copyStream(in, buffer)) {
                throw new IOException("cannot read " + assetPath);
            }
        }
        // Only the length is compared, so a changed file of equal size is left as it is.
        if (target.isFile() && target.length() == buffer.size()) {
            return false;
        }
        // Because the asset is buffered first, the target is written only after it was read in
        // full.
        if (!FileUtils.writeBytes(target.getPath(), buffer.toByteArray(), true)) {
            throw new IOException("cannot write " + target);
        }
        return true;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
