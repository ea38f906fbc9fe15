/*
 * Counts occurrences of a name, such as a hashtag or a time-period label, and orders entries by
 * that count. The static helpers either bump an existing entry or create one whose count starts at
 * 1. fromSerializable rebuilds a list from a stored value.
 */
package com.handmark.tweetcaster.stats;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.handmark.tweetcaster.utils.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NameCount implements Serializable, Comparable<NameCount> {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 1 so a freshly created entry already stands for its first occurrence.
     */
    public long count = 1;
    public final String name;

    public NameCount(String name) {
        this.name = name;
    }

    public NameCount(String name, long count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public int compareTo(@NonNull NameCount another) {
        return Helper.compareLong(count, another.count);
    }

    public static void addToHashMap(HashMap<String, NameCount> hashMap, String name) {
        NameCount nameCount = hashMap.get(name);
        if (nameCount == null) {
            hashMap.put(name, new NameCount(name));
        } else {
            nameCount.count++;
        }
    }

    /**
     * Keyed by id, so the name given on later calls for the same id is ignored and the first one
     * is kept.
     */
    public static void addToSparseArray(SparseArray<NameCount> sparseArray, int id, String name) {
        NameCount nameCount = sparseArray.get(id);
        if (nameCount == null) {
            sparseArray.put(id, new NameCount(name));
        } else {
            nameCount.count++;
        }
    }

    public static ArrayList<NameCount> fromSerializable(Serializable value) {
        ArrayList<NameCount> list = new ArrayList<NameCount>();
        // A value that is not an ArrayList throws ClassCastException here. null gives an empty
        // list, and elements of any other type are skipped.
        ArrayList<Object> source = (ArrayList<Object>)value;
        if (source != null) {
            for (Object o : source) {
                if (o instanceof NameCount) {
                    list.add((NameCount)o);
                }
            }
        }
        return list;
    }
}
