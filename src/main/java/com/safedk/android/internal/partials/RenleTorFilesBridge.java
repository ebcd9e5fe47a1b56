/*
 * Forwards File queries and stream constructors to java.io for a second package key, asking
 * FilesBridge.isFilesEnabled again on each call.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Same gating as the other file bridges, keyed on "com.renletor.sdk". Disabled calls return
 * neutral values or throw, without touching files.
 */
public class RenleTorFilesBridge {

    public static boolean fileDelete(File file) {
        Logger.d("RenleTorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RenleTorFilesBridge;->fileDelete(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.renletor.sdk")) {
            return file.delete();
        }
        else {
            // A refused delete returns false, which looks the same as a delete that failed.
            return false;
        }
    }

    public static boolean fileExists(File file) {
        Logger.d("RenleTorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RenleTorFilesBridge;->fileExists(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.renletor.sdk")) {
            return file.exists();
        }
        else {
            return false;
        }
    }

    public static String fileGetPath(File file) {
        Logger.d("RenleTorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RenleTorFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        if (FilesBridge.isFilesEnabled("com.renletor.sdk")) {
            return file.getPath();
        }
        else {
            return new String();
        }
    }

    public static long fileLength(File file) {
        Logger.d("RenleTorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RenleTorFilesBridge;->fileLength(Ljava/io/File;)J");
        if (FilesBridge.isFilesEnabled("com.renletor.sdk")) {
            return file.length();
        }
        else {
            // A refused call returns 0, which File.length also returns for a missing or empty
            // file, so callers cannot tell these cases apart.
            return 0;
        }
    }

    public static String[] fileList(File file) {
        Logger.d("RenleTorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RenleTorFilesBridge;->fileList(Ljava/io/File;)[Ljava/lang/String;");
        if (FilesBridge.isFilesEnabled("com.renletor.sdk")) {
            return file.list();
        }
        else {
            // A refusal gives an empty array, while File.list returns null when the path is not a
            // directory. Enabled callers still need a null check.
            return new String[]{};
        }
    }

    public static boolean fileMkdirs(File file) {
        Logger.d("RenleTorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RenleTorFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.renletor.sdk")) {
            return file.mkdirs();
        }
        else {
            return false;
        }
    }

    /**
     * A refusal throws IOException, the exception the FileWriter constructor already declares, so
     * callers need no new catch.
     */
    public static FileWriter fileWriterCtor(File file) throws IOException {
        Logger.d("RenleTorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RenleTorFilesBridge;->fileWriterCtor(Ljava/io/File;)Ljava/io/FileWriter;");
        if (FilesBridge.isFilesEnabled("com.renletor.sdk")) {
            return new FileWriter(file);
        }
        else {
            throw new IOException();
        }
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("RenleTorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RenleTorFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if (FilesBridge.isFilesEnabled("com.renletor.sdk")) {
            // When enabled, FileOutputStream(File) opens for overwrite and truncates an existing
            // file.
            return new FileOutputStream(file);
        }
        else {
            throw new FileNotFoundException();
        }
    }

    /**
     * This file offers only the path-string overload of the input-stream constructor.
     */
    public static FileInputStream fileInputStreamCtor(String fileName) throws FileNotFoundException {
        Logger.d("RenleTorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RenleTorFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        if (FilesBridge.isFilesEnabled("com.renletor.sdk")) {
            return new FileInputStream(fileName);
        }
        else {
            throw new FileNotFoundException();
        }
    }
}
