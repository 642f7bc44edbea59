/*
 * Keeps at most one output file open; every public method is synchronized on the logger, so writes
 * from several threads land whole and in order. open() must succeed before put, putt or putHex
 * write anything; a failed write closes the file and later lines are dropped until open() is
 * called again. The size limit is checked on each put against the file's current length on disk.
 */
package com.garrobex.loggerlib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// File log: text lines appended to one file; putt stamps the time. Calls before open() are dropped.
public class Logger {
    private FileOutputStream out;
    private String filename;
    private long fileLengthLimit;
    /**
     * SimpleDateFormat is used only inside synchronized methods, so one thread at a time formats
     * with it.
     */
    private final SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.US);

    public synchronized void putt(String format, Object... args) {
        // With no arguments the format is written as is, so a stray '%' in a plain message does
        // not throw.
        put(stamp.format(new Date()) + (args.length == 0 ? format : String.format(Locale.US, format, args)));
    }

    public synchronized void put(String text) {
        if (out == null) return;
        byte[] bytes = text.getBytes();
        try {
            // Past the size limit the file starts again, so the log never outgrows it.
            if (fileLengthLimit > 0 && new File(filename).length() + bytes.length > fileLengthLimit) {
                // Example: a limit of 100 KB is 102400 bytes; a file of 102000 bytes plus a
                // 500-byte line exceeds it, so the file is emptied first and the line starts it
                // again.
                out.getChannel().truncate(0);
            }
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // Any write failure closes the log, so later lines are dropped rather than retried.
            close();
        }
    }

    public synchronized void putHex(byte[] data) {
        if (data == null) return;
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two uppercase hex digits and a space, for example -1 becomes "FF ".
        for (byte b : data) hex.append(String.format("%02X ", b));
        put(hex.append('\n').toString());
    }

    public synchronized boolean open(String path, boolean append) {
        // Reopening closes the previous file first, so only one stream is ever held.
        close();
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            out = new FileOutputStream(file, append);
            filename = path;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void close() {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
    }

    public synchronized boolean isOpened() {
        return out != null;
    }

    public synchronized void setFileLengthLimit(long limit) {
        // Example: 64 gives 65536 bytes; zero or a negative value turns the limit off because put
        // checks for a value above zero.
        fileLengthLimit = limit * 1024; // the limit is given in KB
    }

    public synchronized void clear() {
        if (out == null) return;
        try {
            out.getChannel().truncate(0);
        } catch (IOException ignored) {
        }
    }

    public synchronized String getFilename() {
        return filename;
    }
}
