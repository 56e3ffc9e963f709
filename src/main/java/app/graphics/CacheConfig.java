/*
 * Immutable cache settings built through Builder. The builder defaults to no memory cache, disk
 * cache on and caching allowed, with no providers set.
 */
package app.graphics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cache.CacheDirProvider;
import cache.MemoryProvider;

import java.io.File;

public class CacheConfig {
    @Nullable
    public final MemoryProvider memoryProvider;
    /**
     * Null when no disk provider was set on the builder.
     */
    @Nullable
    public final CacheDirProvider diskProvider;
    public final boolean useMemoryCache;
    public final boolean useDiskCache;
    public final boolean allowCaching;

    public CacheConfig(@Nullable MemoryProvider memoryProvider, @Nullable CacheDirProvider diskProvider, boolean useMemoryCache, boolean useDiskCache, boolean allowCaching) {
        this.memoryProvider = memoryProvider;
        this.diskProvider = diskProvider;
        this.useMemoryCache = useMemoryCache;
        this.useDiskCache = useDiskCache;
        this.allowCaching = allowCaching;
    }

    /**
     * Fields are public and can also be set directly. build copies their current values into a new
     * CacheConfig, so later builder changes do not affect configs already built.
     */
    public static final class Builder {
        @Nullable
        public MemoryProvider memoryProvider;
        @Nullable
        public CacheDirProvider diskProvider;
        public boolean useMemoryCache = false;
        public boolean useDiskCache = true;
        public boolean allowCaching = true;

        public Builder() {
        }

        @NonNull
        public CacheConfig build() {
            return new CacheConfig(memoryProvider, diskProvider, useMemoryCache, useDiskCache, allowCaching);
        }

        @NonNull
        public Builder setAllowCaching(boolean allowCaching) {
            this.allowCaching = allowCaching;
            return this;
        }

        @NonNull
        public Builder setUseDiskCache(boolean useDiskCache) {
            this.useDiskCache = useDiskCache;
            return this;
        }

        @NonNull
        public Builder setUseMemoryCache(boolean useMemoryCache) {
            this.useMemoryCache = useMemoryCache;
            return this;
        }

        @NonNull
        public Builder setDiskCacheDir(@NonNull final File dir) {
            // Only one disk provider may be set: a second call to this method or to
            // setDiskCacheProvider throws IllegalStateException. The directory check is deferred
            // to each getCacheDir call, so a missing directory fails there with
            // IllegalArgumentException rather than here.
            if (diskProvider != null) throw new IllegalStateException("There is already a cache provider!");
            diskProvider = new CacheDirProvider() {
                @Override
                public @NonNull File getCacheDir() {
                    if (!dir.isDirectory()) {
                        throw new IllegalArgumentException("cache file must be a directory");
                    }
                    return dir;
                }
            };

            return this;
        }

        @NonNull
        public Builder setDiskCacheProvider(@NonNull final CacheDirProvider provider) {
            // Wraps the given provider so that each returned directory is checked when used; the
            // same single-provider rule as setDiskCacheDir applies.
            if (diskProvider != null) throw new IllegalStateException("There is already a cache provider!");
            this.diskProvider = new CacheDirProvider() {
                @Override
                public @NonNull File getCacheDir() {
                    File dir = provider.getCacheDir();
                    if (!dir.isDirectory()) {
                        throw new IllegalArgumentException("cache file must be a directory");
                    }
                    return dir;
                }
            };

            return this;
        }

        /**
         * Unlike the disk setters, this replaces any earlier memory provider without complaint.
         */
        @NonNull
        public Builder setMemoryProvider(@NonNull MemoryProvider provider) {
            this.memoryProvider = provider;
            return this;
        }

    }
}
