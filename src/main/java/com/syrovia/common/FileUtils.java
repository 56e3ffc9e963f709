package com.syrovia.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Paths as strings: names and extensions, reading and writing whole files as UTF-8 text or bytes,
 * copying, moving, deleting and listing. An extension keeps its dot (".png"), a parent path keeps
 * its trailing separator, and listings give sorted file names, not full paths.
 */
public class FileUtils {
    public static final AppLogger LOG = AppLogger.get("DzFile");

    public static final Comparator<String> NAME_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return StringUtils.compareNatural(a, b);
        }
    };

    // ---- paths ----

    public static String ensureTrailingSeparator(String path) {
        return DirectoryUtil.ensureTrailingSeparator(path);
    }

    /** The part after the last separator. */
    public static String getFileName(String path) {
        if (path == null) return null;
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? path : path.substring(index + 1);
    }

    /** The directory with its trailing separator, or "" when the path has none. */
    public static String getParentPath(String path) {
        if (path == null) return "";
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? "" : path.substring(0, index + 1);
    }

    /** From the last '.' of the file name on, dot included; "" when the name has no dot. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) return "";
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index);
    }

    public static String extractExtension(String path, boolean withDot, boolean keepCase) {
        String extension = getExtension(path);
        if (!withDot && extension.startsWith(".")) extension = extension.substring(1);
        return keepCase ? extension : extension.toLowerCase(Locale.ROOT);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        if (name == null) return null;
        int index = name.lastIndexOf('.');
        return index < 0 ? name : name.substring(0, index);
    }

    /**
     * The path's file name without its extension, put in directory (null keeps the path's own
     * directory, "" gives the bare name) and followed by newExtension.
     */
    public static String buildPath(String path, String directory, String newExtension) {
        if (path == null) return null;
        String dir = directory == null ? getParentPath(path)
                : (directory.isEmpty() ? "" : ensureTrailingSeparator(directory));
        return dir + getFileNameWithoutExtension(path) + StringUtils.nullToEmpty(newExtension);
    }

    /** Characters escapeFileName writes as %XX: '%' itself, '#' (the field separator) and those file systems refuse. */
    public static final String UNSAFE_NAME_CHARS = "%\\/:*?\"<>|#";

    /** Writes each character that cannot stand in a file name (or in '#'-separated fields) as %XX. */
    public static String escapeFileName(String name) {
        if (name == null) return null;
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (UNSAFE_NAME_CHARS.indexOf(ch) >= 0 || ch < 0x20) {
                sb.append('%').append(String.format(Locale.ROOT, "%02X", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static String unescapeFileName(String name) {
        if (name == null) return null;
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch == '%' && i + 2 < name.length() && isHex(name.charAt(i + 1)) && isHex(name.charAt(i + 2))) {
                sb.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static boolean isHex(char ch) {
        return Character.digit(ch, 16) >= 0;
    }

    /** Everything up to and including the last '/' of a URL. */
    public static String getUrlHead(String url) {
        if (url == null) return "";
        return url.substring(0, url.lastIndexOf('/') + 1);
    }

    /** The last part of a URL without its extension. */
    public static String getUrlBody(String url) {
        if (url == null) return "";
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The extension of the last part of a URL, dot included, or "". */
    public static String getUrlTail(String url) {
        if (url == null) return "";
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** '*' stands for any run of characters and '?' for one; case is ignored; "" matches all. */
    public static Pattern wildcardToPattern(String wildcard) {
        if (StringUtils.isEmpty(wildcard)) return Pattern.compile(".*", Pattern.DOTALL);
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < wildcard.length(); i++) {
            char ch = wildcard.charAt(i);
            if (ch == '*' || ch == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(ch == '*' ? ".*" : ".");
            } else {
                literal.append(ch);
            }
        }
        if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    // ---- existence ----

    public static boolean isExistingFilePath(String path) {
        return !StringUtils.isEmpty(path) && isExistingFile(new File(path));
    }

    public static boolean isExistingFile(File file) {
        return file != null && file.isFile();
    }

    /** Size in bytes; 0 for a missing file. */
    public static long getFileSize(String path) {
        return StringUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static boolean ensureDirectoryExists(String path) {
        return DirectoryUtil.createDirectory(path);
    }

    // ---- reading ----

    public static byte[] readBytesFromPath(String path) {
        if (!isExistingFilePath(path)) return null;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toByteArray();
        } catch (Throwable e) {
            LOG.errorFormat("", "DzFile.readBytes(%s) failed for %s", path, e.toString());
            return null;
        }
    }

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public static String readTextFromPath(String path) {
        byte[] bytes = readBytesFromPath(path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The file's lines, without the empty ones unless keepEmptyLines; null when it cannot be read. */
    public static ArrayList<String> readLinesFiltered(String path, boolean keepEmptyLines) {
        if (!isExistingFilePath(path)) return null;
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (keepEmptyLines || !line.isEmpty()) lines.add(line);
            }
            return lines;
        } catch (Throwable e) {
            LOG.errorFormat("", "DzFile.readLines(%s) failed for %s", path, e.toString());
            return null;
        }
    }

    // ---- writing ----

    public static boolean writeString(String path, String text) {
        return writeString(path, text, true);
    }

    /** Writes the text as UTF-8, creating the folder; an existing file is replaced only when overwrite is set. */
    public static boolean writeString(String path, String text, boolean overwrite) {
        return writeBytes(path, StringUtils.nullToEmpty(text).getBytes(StandardCharsets.UTF_8), overwrite);
    }

    public static boolean writeBytes(String path, byte[] bytes, boolean overwrite) {
        if (StringUtils.isEmpty(path) || bytes == null) return false;
        File file = new File(path);
        if (file.exists() && !overwrite) return false;
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (Throwable e) {
            LOG.errorFormat("", "DzFile.write(%s) failed for %s", path, e.toString());
            return false;
        }
    }

    /** Copies the stream into the file and closes the stream. */
    public static boolean saveStream(InputStream in, String path) {
        if (in == null || StringUtils.isEmpty(path)) return false;
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try (InputStream source = in; OutputStream out = new FileOutputStream(path)) {
            return copyStream(source, out);
        } catch (Throwable e) {
            LOG.errorFormat("", "DzFile.saveStream(%s) failed for %s", path, e.toString());
            return false;
        }
    }

    /** Copies everything from in to out; closes neither. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        if (in == null || out == null) return false;
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (Throwable e) {
            LOG.errorFormat("", "DzFile.copyStream failed for %s", e.toString());
            return false;
        }
    }

    // ---- copying, moving, deleting ----

    public static boolean copyFileTo(String source, String target, boolean overwrite) {
        if (!isExistingFilePath(source) || StringUtils.isEmpty(target)) return false;
        if (new File(source).getAbsolutePath().equals(new File(target).getAbsolutePath())) return true;
        File targetFile = new File(target);
        if (targetFile.exists() && !overwrite) return false;
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(targetFile)) {
            return copyStream(in, out);
        } catch (Throwable e) {
            LOG.errorFormat("", "DzFile.copy(%s, %s) failed for %s", source, target, e.toString());
            return false;
        }
    }

    /** Renames the file, or copies it and deletes the source when renaming fails; replaces the target. */
    public static boolean moveFile(String source, String target) {
        if (!isExistingFilePath(source) || StringUtils.isEmpty(target)) return false;
        File sourceFile = new File(source);
        File targetFile = new File(target);
        if (sourceFile.getAbsolutePath().equals(targetFile.getAbsolutePath())) return true;
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        if (targetFile.exists()) targetFile.delete();
        if (sourceFile.renameTo(targetFile)) return true;
        return copyFileTo(source, target, true) && sourceFile.delete();
    }

    /** True when the file is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) return false;
        File file = new File(path);
        return !file.exists() || (file.isFile() && file.delete());
    }

    public static boolean deleteQuietly(File file) {
        try {
            return file != null && file.delete();
        } catch (Throwable e) {
            return false;
        }
    }

    /** Deletes what the folder holds, and the folder itself when deleteFolder is set. */
    public static boolean deleteRecursively(File folder, boolean deleteFolder) {
        if (folder == null || !folder.exists()) return false;
        boolean result = true;
        File[] children = folder.isDirectory() ? folder.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                result &= child.isDirectory() ? deleteRecursively(child, true) : child.delete();
            }
        }
        if (deleteFolder) result &= folder.delete();
        return result;
    }

    /** Deletes the files of the folder whose names match the wildcard; returns how many. */
    public static int deleteMatchingFiles(String folder, String wildcard) {
        return DirectoryUtil.countMatchingFiles(folder, wildcard, true);
    }

    // ---- listing ----

    public static File[] sortFiles(File[] files) {
        if (files == null) return null;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return NAME_COMPARATOR.compare(a.getName(), b.getName());
            }
        });
        return files;
    }

    /** Names of the folder's files that the filter wants, sorted; empty when the folder cannot be read. */
    public static SortedArrayList<String> listFilesFiltered(String folder, StringUtils.StringFilter filter) {
        SortedArrayList<String> names = new SortedArrayList<>();
        if (StringUtils.isEmpty(folder)) return names;
        File[] files = new File(folder).listFiles();
        if (files == null) return names;
        for (File file : files) {
            if (file.isFile() && (filter == null || filter.isNeeded(file.getName()))) {
                names.add(file.getName());
            }
        }
        names.sort(NAME_COMPARATOR);
        return names;
    }

    public static SortedArrayList<String> listFilesMatching(String folder, String wildcard) {
        final Pattern pattern = wildcardToPattern(wildcard);
        return listFilesFiltered(folder, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String text) {
                return pattern.matcher(text).matches();
            }
        });
    }

    public static SortedArrayList<String> listFileNames(String folder) {
        return listFilesFiltered(folder, null);
    }

    public static SortedArrayList<String> listFilesWithSuffixes(String folder, final String... suffixes) {
        return listFilesFiltered(folder, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String text) {
                for (String suffix : suffixes) {
                    if (StringUtils.endsWithIgnoreCase(text, suffix)) return true;
                }
                return false;
            }
        });
    }

    /** Full path of the first file (by name) matching the wildcard, or null. */
    public static String findFirstMatch(String folder, String wildcard) {
        SortedArrayList<String> names = listFilesMatching(folder, wildcard);
        return names.isEmpty() ? null : ensureTrailingSeparator(folder) + names.get(0);
    }

    // ---- Android ----

    /**
     * A file path for a file: or content: URI. For content the media DATA column is read; when
     * there is none and copyIfNeeded is set, the content is copied into the cache folder.
     */
    public static String getPathFromUri(Context context, Uri uri, boolean copyIfNeeded) {
        if (uri == null) return null;
        if (context == null) context = BaseApplication.getContext();
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        if (context == null || !ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (isExistingFilePath(path)) return path;
            }
        } catch (Throwable e) {
            LOG.errorFormat("", "DzFile.getPathFromUri(%s) failed for %s", uri, e.toString());
        }
        if (!copyIfNeeded) return null;
        String name = uri.getLastPathSegment();
        String target = ensureTrailingSeparator(context.getCacheDir().getAbsolutePath())
                + (StringUtils.isEmpty(name) ? "content" : getFileName(name));
        try {
            return saveStream(context.getContentResolver().openInputStream(uri), target) ? target : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /** A content URI from the app's FileProvider, since a file URI may not leave the app. */
    public static Uri getUriForFile(Context context, File file) {
        return file == null ? null : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void installApk(Context context, String path) {
        if (context == null || !isExistingFilePath(path)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(context, new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Unpacks the archive into folder; entry names are read in the given charset. */
    public static boolean unzipFile(String zipPath, String folder, String charsetName) {
        if (!isExistingFilePath(zipPath) || !ensureDirectoryExists(folder)) return false;
        try (ZipFile zip = new ZipFile(new File(zipPath), Charset.forName(charsetName))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator)) return false;
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (!saveStream(zip.getInputStream(entry), target.getAbsolutePath())) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            LOG.errorFormat("", "DzFile.unzip(%s) failed for %s", zipPath, e.toString());
            return false;
        }
    }
}
