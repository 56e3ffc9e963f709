package com.prirarel.permission;

import android.Manifest;

/**
 * Permission names and groups that are asked for together.
 */
public final class Permission {
    private Permission() {
    }

    public static final class Group {
        private Group() {
        }

        /**
         * Reading and writing shared storage (pictures to pick or save).
         */
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }
}
