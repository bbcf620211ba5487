/*
 * Splits a file into numbered 256 KB parts and joins them back. split_file writes the parts beside
 * the source, deletes the source and returns the part names. join_files takes that same list and
 * rebuilds the file under its original name. The list is the only record of order, so pass it
 * unchanged.
 */
package com.gardavan.igp2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a downloaded file on disk as numbered parts ("name.0.part", "name.1.part", ...) in place
 * of the whole file, and joins them back when it is opened.
 */
public class Joiner_Spliter_Files {

    private static final int PART_SIZE = 256 * 1024;
    private static final String PART = ".part";
    private static Joiner_Spliter_Files sInstance;

    /**
     * One shared instance, made lazily; the context is not kept.
     */
    public static Joiner_Spliter_Files getInstance(Context context) {
        if (sInstance == null)
            sInstance = new Joiner_Spliter_Files();
        return sInstance;
    }

    /** Splits dir/name into parts beside it, deletes the whole file and returns the part names, comma separated. */
    public String split_file(String dir, String name) throws IOException {
        StringBuilder parts = new StringBuilder();
        byte[] buffer = new byte[PART_SIZE];
        File source = new File(dir, name);
        InputStream in = new FileInputStream(source);
        try {
            int index = 0;
            int read;
            // Each round fills a whole part unless the stream ends; a full part means more may
            // follow, so the loop stops only after a short one. For example, 614400 bytes give
            // parts of 262144, 262144 and 90112 bytes. A file of exactly 524288 bytes ends with an
            // empty third part, and an empty file gives one empty part.
            do {
                read = fill(in, buffer);
                String part = name + "." + index++ + PART;
                OutputStream out = new FileOutputStream(new File(dir, part));
                out.write(buffer, 0, Math.max(read, 0));
                out.close();
                parts.append(parts.length() == 0 ? "" : ",").append(part);
            } while (read == PART_SIZE);
        } finally {
            in.close();
        }
        // Reached only after every part is written; an exception above leaves the source in place.
        source.delete();
        return parts.toString();
    }

    private static int fill(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int read;
        // read can return less than asked, so this repeats until the buffer is full or the stream
        // ends.
        while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0)
            total += read;
        return total;
    }

    /** Joins the listed parts of dir in order into the file they came from and returns its name. */
    public String join_files(String dir, String list) throws IOException {
        String[] parts = list.split(",");
        String first = parts[0];
        // Cuts ".N.part" off the first name. For "doc.pdf.0.part" the search for '.' starts at
        // index 8, just before ".0.part", and finds index 7, giving "doc.pdf".
        String name = first.substring(0, first.lastIndexOf('.', first.length() - PART.length() - 1));
        // Overwrites any file of that name; the parts stay on disk.
        OutputStream out = new FileOutputStream(new File(dir, name));
        try {
            byte[] buffer = new byte[8192];
            for (String part : parts) {
                InputStream in = new FileInputStream(new File(dir, part));
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
                in.close();
            }
        } finally {
            out.close();
        }
        return name;
    }

    public boolean delete_file(String dir, String name) {
        return new File(dir, name).delete();
    }
}
