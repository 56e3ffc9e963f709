/*
 * Static helpers for local folder work: copying, moving, creating, deleting, listing and joining
 * paths. copyFolderOverwrite and moveFolder walk a tree recursively and create each target folder
 * through createDirectory before handling its children. moveFolder first tries a single rename and
 * falls back to moving each entry. Listing goes through listFilesFiltered, which gives an empty
 * array rather than null for a folder that cannot be listed. Most failures come back as a false or
 * empty result: exceptions are caught, then logged through the shared log field or printed.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

import text.TextBuilder;

public abstract class DirectoryUtil {
    /**
     * Logger used by every error message in this class, tagged "DzCommon".
     */
    public static final AppLogger log = AppLogger.get("DzCommon");

    /**
     * Copies with overwrite on, so existing files at the target are not a reason to stop.
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        return copyFolderOverwrite(oldPath, newPath, true);
    }

    /**
     * Returns false when either path is empty, the source is not an existing folder, the target
     * folder cannot be created, or any entry fails. Files copied before a failure stay in place.
     * Example: copying /a, which holds x.txt and sub/y.txt, to /b creates /b. It then copies
     * /b/x.txt and recurses to create /b/sub and copy /b/sub/y.txt, in the order File.list returns
     * the entries.
     */
    public static boolean copyFolderOverwrite(String oldPath, String newPath, boolean overwrite) {
        if (!StringUtils.isEmpty(oldPath) && !StringUtils.isEmpty(newPath)) {
            try {
                File oldFile = new File(oldPath);
                if (!directoryExists(oldFile)) {
                    return false;
                }

                if (!createDirectory(newPath)) {
                    return false;
                }

                String[] fileList = oldFile.list();
                // An empty source folder yields false. Subfolders recurse through this same check,
                // so an empty folder anywhere in the tree makes the whole copy return false.
                if (ArrayUtil.isEmpty(fileList)) {
                    return false;
                }

                for (String files : fileList) {
                    String oldFileName = FileUtils.ensureTrailingSeparator(oldPath) + files;
                    String newFileName = FileUtils.ensureTrailingSeparator(newPath) + files;
                    File itemFile = new File(oldFileName);
                    if (itemFile.isDirectory()) {
                        // Nested folders are copied with overwrite set to true, whatever the
                        // caller passed for the top level.
                        if (!copyFolderOverwrite(oldFileName, newFileName, true)) {
                            return false;
                        }
                        continue;
                    }

                    if (!itemFile.exists()) {
                        log.errorFormat("--Method--", "copyFolder:  oldFile not exist.");
                        return false;
                    } else if (!itemFile.isFile()) {
                        log.errorFormat("--Method--", "copyFolder:  oldFile not file.");
                        return false;
                    } else if (!itemFile.canRead()) {
                        log.errorFormat("--Method--", "copyFolder:  oldFile cannot read.");
                        return false;
                    } else if (!overwrite && FileUtils.isExistingFilePath(newFileName)) {
                        // With overwrite off, an existing target file ends the copy with false
                        // rather than being skipped.
                        return false;
                    }
                    if (!FileUtils.copyFileTo(oldFileName, newFileName, true)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * An already existing folder counts as success. Otherwise mkdirs also creates any missing
     * parents; it returns false when a plain file already sits at the path or creation fails.
     */
    public static boolean createDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            try {
                File e = new File(path);
                if (directoryExists(e)) {
                    return true;
                } else {
                    return e.mkdirs();
                }
            } catch (Throwable ex) {
                log.errorFormat("", "DzDirectory.create(%s) failed for %s", path, ex.toString());
                return false;
            }
        }
    }

    public static boolean deleteDirectory(String path) {
        return deleteDirectoryOptional(path, true);
    }

    /**
     * deleteFolder is handed unchanged to FileUtils.deleteRecursively. Any Throwable is logged and
     * reported as false, for example the NullPointerException the File constructor throws for a
     * null path.
     */
    public static boolean deleteDirectoryOptional(String path, boolean deleteFolder) {
        try {
            File e = new File(path);
            return FileUtils.deleteRecursively(e, deleteFolder);
        } catch (Throwable ex) {
            log.errorFormat("", "DzDirectory.delete(%s, %s) failed for %s", path, deleteFolder, ex.toString());
            return false;
        }
    }

    // 删除名称与通配符匹配（或不匹配）的文件，返回删除的数量
    public static int countMatchingFiles(String folderPath, String fileName, boolean match) {
        // count grows only when FileUtils.deleteQuietly reports success, so a file that could not
        // be deleted is not counted.
        int count = 0;
        File[] files = listFilesFiltered(folderPath, false);
        if (files != null && files.length > 0) {
            Pattern pattern = FileUtils.wildcardToPattern(fileName);
            File[] list = files;
            int length = files.length;

            for(int i = 0; i < length; ++i) {
                File f = list[i];
                // matches() must cover the whole name. Comparing its result with match lets one
                // loop delete either the matching names (match true) or all the other names (match
                // false).
                if (pattern.matcher(f.getName()).matches() == match && FileUtils.deleteQuietly(f)) {
                    ++count;
                }
            }

            return count;
        } else {
            return count;
        }
    }

    /**
     * An exception from exists or isDirectory is logged and reported as false, the same result as
     * a missing folder.
     */
    public static boolean directoryExists(File file) {
        try {
            if (file.exists() && file.isDirectory()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            log.errorFormat("", "DzDirectory.exists(%s) failed for %s", file.getPath(), e.toString());
            return false;
        }
    }

    /**
     * A null or empty path gives false without touching the file system.
     */
    public static boolean isDirectoryPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            try {
                File e = new File(path);
                return directoryExists(e);
            } catch (Exception ex) {
                log.errorFormat("", "DzDirectory.exists(%s) failed for %s", path, ex.toString());
                return false;
            }
        }
    }

    /**
     * The parent keeps its trailing separator. Example: in "/data/x/" the last separator is at
     * index 7, the final character, so the search repeats on "/data/x" and finds index 5, giving
     * "/data/". A path with no separator gives "", and a null or empty input is returned as is.
     */
    public static String getParentDirectory(String sourcePath) {
        String parentDir;
        if (TextUtils.isEmpty(sourcePath)) {
            parentDir = sourcePath;
        } else {
            int lastSeparatorIndex = sourcePath.lastIndexOf(File.separatorChar);
            if (lastSeparatorIndex == sourcePath.length() - 1) {
                // 路径以分隔符结尾时，重新查找上一级分隔符
                lastSeparatorIndex = sourcePath.substring(0, sourcePath.length() - 1).lastIndexOf(File.separatorChar);
            }

            if (lastSeparatorIndex < 0) {
                parentDir = "";
            } else {
                parentDir = sourcePath.substring(0, lastSeparatorIndex + 1);
            }
        }

        return parentDir;
    }

    /**
     * Collects only the direct child folders; withSubFolder decides only whether they are sorted
     * with FileUtils.NAME_COMPARATOR. A folder that cannot be listed, or any Throwable, yields a
     * new empty list.
     */
    public static SortedArrayList<String> listDirectoryPaths(String folder, boolean withSubFolder) {
        try {
            SortedArrayList<String> e = new SortedArrayList<>();
            File[] file = (new File(folder)).listFiles();
            if (file != null && file.length > 0) {
                for (File f : file) {
                    if (isDirectoryPath(f.getPath())) {
                        e.add(f.getPath());
                    }
                }
            }

            if (withSubFolder) {
                e.sort(FileUtils.NAME_COMPARATOR);
            }

            if (file != null) {
                return e;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return new SortedArrayList<>();
    }

    public static File[] listFilesSorted(String dirPath) {
        return listFilesFiltered(dirPath, true);
    }

    /**
     * listFiles gives null for a missing path or a non-folder. When sorting is requested, that raw
     * result goes through FileUtils.sortFiles first. A null result or any Throwable becomes an
     * empty array.
     */
    public static File[] listFilesFiltered(String dirPath, boolean alphabetically) {
        try {
            File e = new File(dirPath);
            File[] filter = e.listFiles();
            if (alphabetically) {
                filter = FileUtils.sortFiles(filter);
            }

            if (filter != null) {
                return filter;
            }
        } catch (Throwable ignored) {
        }

        return new File[0];
    }

    /**
     * Paths that are equal apart from case, after a separator is appended, count as already moved.
     * When a fallback move fails the result is false and the source folder is kept.
     */
    public static boolean moveFolder(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath)) {
            return false;
        } else if (TextUtils.isEmpty(newPath)) {
            return false;
        } else if (!isDirectoryPath(oldPath)) {
            return false;
        } else {
            // Both paths get a trailing separator, so "/a" and "/a/" compare equal below and entry
            // names can be appended directly.
            oldPath = ensureTrailingSeparator(oldPath);
            newPath = ensureTrailingSeparator(newPath);
            if (oldPath.equalsIgnoreCase(newPath)) {
                return true;
            } else {
                // 先尝试直接重命名，失败时逐个移动后删除原目录
                if (newPath.charAt(0) != File.separatorChar || createDirectory(getParentDirectory(newPath))) {
                    try {
                        File e = new File(oldPath);
                        File target = new File(newPath);
                        if (e.renameTo(target)) {
                            return true;
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }

                // moved starts true and is and-ed with each child result. One failed entry makes
                // the result false, while the remaining entries are still attempted.
                boolean moved = true;
                if (createDirectory(newPath)) {
                    // Files and subfolders are moved one by one. The source is deleted afterwards
                    // only when every move succeeded.
                    for (File file : (new File(oldPath)).listFiles()) {
                        File tmpFile;
                        if (file.isFile()) {
                            tmpFile = file;
                            // newPath ends with a separator, so appending the entry name gives
                            // that entry's path inside the target folder.
                            moved &= FileUtils.moveFile(file.getAbsolutePath(), TextBuilder.of(newPath).append(tmpFile.getName()).toString());
                        } else if (file.isDirectory()) {
                            tmpFile = file;
                            // Subfolders recurse through moveFolder, so each of them may be moved
                            // by a single rename.
                            moved &= moveFolder(file.getAbsolutePath(), TextBuilder.of(newPath).append(tmpFile.getName()).toString());
                        }
                    }

                    if (moved) {
                        deleteDirectory(oldPath);
                    }
                }

                return moved;
            }
        }
    }

    /**
     * Handles each entry whose FileUtils.getExtension value equals ".tmp", ignoring case, and
     * returns how many moves succeeded. A missing or empty folder gives 0.
     */
    public static int countTempFiles(String folderPath) {
        int count = 0;
        File[] files = listFilesFiltered(folderPath, false);
        if (files != null && files.length > 0) {
            File[] list = files;
            int length = files.length;

            for(int i = 0; i < length; ++i) {
                File f = list[i];
                String fullPath = f.getAbsolutePath();
                String ext = FileUtils.getExtension(fullPath);
                if (ext.equalsIgnoreCase(".tmp")) {
                    // The destination is whatever FileUtils.buildPath derives from the full path
                    // with a null and an empty argument.
                    String sysPath = FileUtils.buildPath(fullPath, null, "");
                    if (FileUtils.moveFile(fullPath, sysPath)) {
                        ++count;
                    }
                }
            }

            return count;
        } else {
            return count;
        }
    }

    /**
     * listDirectoryPaths already sorts when its second argument is true; an empty result is
     * replaced by a fresh empty list.
     */
    public static SortedArrayList<String> listSortedDirectories(String folderPath) {
        SortedArrayList<String> dirs = listDirectoryPaths(folderPath, true);
        if (dirs.size() > 0) {
            dirs.sort(FileUtils.NAME_COMPARATOR);
            return dirs;
        } else {
            return new SortedArrayList<>();
        }
    }

    /**
     * Null, empty or already terminated paths come back unchanged; "a" becomes "a" plus the
     * platform separator.
     */
    public static String ensureTrailingSeparator(String path) {
        return !TextUtils.isEmpty(path) && !path.endsWith(File.separator) ? path + File.separator : path;
    }

    /**
     * Each non-null argument loses one leading separator, and a separator is added after it.
     * Example: joinPath("/a", "/b", null, "c") goes "/a/", then "/a/b/", skips null, then
     * "/a/b/c/". A null or empty dirPath starts from "".
     */
    public static String joinPath(String dirPath, Object... args) {
        String fullPath = ensureTrailingSeparator(dirPath);
        if (fullPath == null) {
            fullPath = "";
        }

        Object[] list = args;
        int length = args.length;

        for(int i = 0; i < length; ++i) {
            Object arg = list[i];
            if (arg != null) {
                String item  = arg.toString();
                if (item.startsWith(File.separator)) {
                    item = item.substring(File.separator.length());
                }

                fullPath = ensureTrailingSeparator(fullPath + item);
            }
        }

        return fullPath;
    }
}
