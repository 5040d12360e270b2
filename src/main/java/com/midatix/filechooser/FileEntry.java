/*
 * Immutable value type for one list row; compareTo orders rows by name alone.
 */
package com.midatix.filechooser;

/**
 * A row of the file list: a file or folder name, an info text ("Folder" or the file size) and
 * the absolute path. Entries sort by name, ignoring case.
 */
public class FileEntry implements Comparable<FileEntry> {
    private final String name;
    private final String info;
    private final String path;

    public FileEntry(String name, String info, String path) {
        this.name = name;
        this.info = info;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(FileEntry other) {
        // Case is ignored, so "apple" sorts before "Banana", and "Notes" and "notes" compare as 0;
        // info and path play no part in the order.
        return name.compareToIgnoreCase(other.name);
    }
}
