/*
 * Wraps java.io file calls made for one hard-coded package key so each can be refused at run time.
 * Each method first passes Logger.d a constant string naming itself. All but printWriterCtor then
 * ask FilesBridge.isFilesEnabled with that key. When the answer is true, the real File or stream
 * call runs and its result is returned unchanged. When it is false, queries return a neutral value
 * (false, an empty string or an empty array) and stream methods throw, so no file is touched. No
 * state is kept, and the check repeats on every call, so a change to the gate applies from the
 * next call.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class AppNextFilesBridge {

    /**
     * A refused call and a failed delete both return false, so callers cannot tell them apart.
     */
    public static boolean fileDelete(File file) {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileDelete(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.appnext")) {
            return file.delete();
        }
        else {
            return false;
        }
    }

    public static boolean fileExists(File file) {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileExists(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.appnext")) {
            return file.exists();
        }
        else {
            return false;
        }
    }

    public static String fileGetPath(File file) {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        if (FilesBridge.isFilesEnabled("com.appnext")) {
            return file.getPath();
        }
        else {
            // A disabled call yields an empty, non-null string instead of the path, so string
            // operations on the result still succeed.
            return new String();
        }
    }

    public static File[] fileListFiles(File file) {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        if (FilesBridge.isFilesEnabled("com.appnext")) {
            return file.listFiles();
        }
        else {
            // A closed gate gives a zero-length array, not null. File.listFiles itself returns
            // null for a path that is not a directory, so enabled callers still need a null check.
            return new File[]{};
        }
    }

    public static boolean fileMkdirs(File file) {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.appnext")) {
            return file.mkdirs();
        }
        else {
            return false;
        }
    }

    /**
     * The gate is checked once for both files. When it is open, renameTo's own false on failure
     * passes through.
     */
    public static boolean fileRenameTo(File oldFile, File newFile) {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.appnext")) {
            return oldFile.renameTo(newFile);
        }
        else {
            return false;
        }
    }

    public static boolean fileSetLastModified(File file, long time) {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileSetLastModified(Ljava/io/File;J)Z");
        if (FilesBridge.isFilesEnabled("com.appnext")) {
            // time goes to File.setLastModified as is. That method throws IllegalArgumentException
            // for a negative value, and this wrapper does not catch it.
            return file.setLastModified(time);
        }
        else {
            return false;
        }
    }

    /**
     * This is the one method here with no FilesBridge check. Wrapping an existing Writer opens no
     * file, and the PrintWriter is built whatever the gate says.
     */
    public static PrintWriter printWriterCtor(Writer out) {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->printWriterCtor(Ljava/io/Writer;)Ljava/io/PrintWriter;");

        return new PrintWriter(out);
    }

    public static FileOutputStream fileOutputStreamCtor(String name) throws FileNotFoundException {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");

        if (FilesBridge.isFilesEnabled("com.appnext")) {
            return new FileOutputStream(name);
        }

        // A refusal surfaces as a message-less FileNotFoundException, the same type the real
        // constructor throws for a path it cannot open, so existing catch blocks handle both
        // cases.
        throw new FileNotFoundException();

    }

    public static void fileOutputStreamWrite(FileOutputStream fileOutputStream, byte[] buffer, int offset, int count) throws IOException {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        if (FilesBridge.isFilesEnabled("com.appnext")) {
            // Bounds on offset and count are checked by FileOutputStream.write itself.
            fileOutputStream.write(buffer, offset, count);
        } else {
            // The write is refused with a bare IOException even though the stream was already
            // opened through the gate earlier.
            throw new IOException();
        }
    }

    public static void fileOutputStreamWrite(FileOutputStream fileOutputStream, byte[] buffer) throws IOException {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[B)V");
        if (FilesBridge.isFilesEnabled("com.appnext")) {
            fileOutputStream.write(buffer);
        } else {
            throw new IOException();
        }
    }

    /**
     * Both overloads, taking a File or a path string, throw before any stream or file descriptor
     * is created when the gate is closed.
     */
    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");

        if (FilesBridge.isFilesEnabled("com.appnext")) {
            return new FileInputStream(file);
        }

        throw new FileNotFoundException();
    }

    public static FileInputStream fileInputStreamCtor(String fileName) throws FileNotFoundException {
        Logger.d("AppNextFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppNextFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");

        if (FilesBridge.isFilesEnabled("com.appnext")) {
            return new FileInputStream(fileName);
        }

        throw new FileNotFoundException();
    }
}
