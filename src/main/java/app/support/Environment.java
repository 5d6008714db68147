/*
 * Finds where the cached file for an id lives and reports free and total space on the filesystem
 * holding the app cache. One lazily built instance is shared, and the cache directory path is
 * captured once, when that instance is created.
 */
package app.support;

import android.os.StatFs;

import com.eltezo.kooping.common.App;

import java.io.File;

public class Environment {

    public final String cacheDir = App.getContext().getCacheDir().getAbsolutePath();

    public static volatile Environment instance;

    /**
     * Uses double-checked locking on a volatile field, so concurrent first calls create only one
     * instance.
     */
    public static Environment getInstance() {
        if (instance == null) {
            synchronized (Environment.class) {
                if (instance == null) {
                    instance = new Environment();
                }
            }
        }
        return instance;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public boolean isCached(String id) {
        final String path = getCachedFilePath(id);
        final File file = new File(path);
        return file.exists();
    }

    /**
     * Checks cacheDir/ping/<hash> and then the external cache's ping/<hash>, returning the first
     * one that exists, and swallows any exception raised while checking. Otherwise it returns
     * cacheDir/<hash>, which may not exist yet and which callers such as AudioPlayer use as the
     * download target.
     */
    public String getCachedFilePath(String id) {
        try {
            final String path = cacheDir + File.separator + "ping" + File.separator + AppInfo.hash(id);
            final File file = new File(path);
            if (file.exists()) {
                return path;
            }
            String extCache = App.getContext().getExternalCacheDir() + File.separator + "ping" + File.separator + AppInfo.hash(id);
            final File ext = new File(extCache);
            if (ext.exists()) {
                return extCache;
            }
        } catch (Exception e) {

        }
        final String path = cacheDir + File.separator + AppInfo.hash(id);
        return path;
    }

    public long getAvailableSpace() {
        File path = new File(cacheDir);
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Example: 1,000 free blocks of 4,096 bytes give 4,096,000 bytes.
        return availableBlocks * blockSize;
    }

    public long getTotalSpace() {
        File path = new File(cacheDir);
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }
}
