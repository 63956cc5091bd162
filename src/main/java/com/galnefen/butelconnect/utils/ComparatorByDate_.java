/*
 * Sorts files oldest first by last-modified time; files with equal times fall back to comparing
 * their names, so the order they end up in does not depend on input order.
 */
package com.galnefen.butelconnect.utils;

import java.io.File;
import java.util.Comparator;

/**
 * 按修改时间排序，最旧的在前；时间相同时按文件名（含日期）
 */
public class ComparatorByDate_ implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        long diff = f1.lastModified() - f2.lastModified();
        if (diff != 0) {
            // The long difference is reduced to -1 or 1 rather than cast to int, since a cast
            // could drop or flip its sign.
            return diff < 0 ? -1 : 1;
        }
        return f1.getName().compareTo(f2.getName());
    }
}
