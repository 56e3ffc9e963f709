package com.syrovia.xuanma.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.syrovia.xuanma.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
        BackgroundExecutor.getExecutor().execute(() -> {
            copyAssets(this);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    /**
     * Copies each pictogram whose file is missing or of another size; returns how many it wrote.
     */
    public static int copyAssets(Context context) {
        AssetManager assets = context.getAssets();
        File directory = new File(Constants.TEMPLATE_IMAGE_PATH);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return 0;
        }
        int copied = 0;
        try {
            String[] names = assets.list(ASSETS_DIRECTORY);
            if (names == null) {
                return 0;
            }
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
        try (InputStream in = assets.open(assetPath)) {
            byte[] data = new byte[4096];
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            for (int n; (n = in.read(data)) > 0; ) {
                buffer.write(data, 0, n);
            }
            if (target.isFile() && target.length() == buffer.size()) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                buffer.writeTo(out);
            }
            return true;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
