/*
 * Carries a set of image paths between screens as a Parcelable, along with their label, name, card
 * type, level, creation time, file path, scan result and id. The shorter constructors delegate to
 * the six-field one, the eight-field one adds file path and result, and id is set afterwards.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, with id
 * last.
 */
package com.ysgg.daddda;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A capture or picked image set passed between screens as "photos": its page paths, label, name,
 * card type, level and creation time.
 */
public class Photo implements Parcelable {
    private List<String> paths;
    private String title;
    private String name;
    private String cardType;
    private int level;
    private long createTime;
    private String filePath;
    private String result;
    /** The saved document's id inside its level (the detail screen finds it by this). */
    private int id;

    /**
     * Leaves filePath, result and id at their defaults: null, null and 0.
     */
    public Photo(List<String> paths, String title, String name, String cardType, int level, long createTime) {
        this.paths = paths;
        this.title = title;
        this.name = name;
        this.cardType = cardType;
        this.level = level;
        this.createTime = createTime;
    }

    /**
     * Only paths carries data here; the strings are empty and level and creation time are zero.
     */
    public Photo(List<String> paths) {
        this(paths, "", "", "", 0, 0L);
    }

    /** result: the text a QR scan decoded, or null. */
    public Photo(List<String> paths, String title, String name, String cardType, int level, long createTime, String filePath, String result) {
        this(paths, title, name, cardType, level, createTime);
        this.filePath = filePath;
        this.result = result;
    }

    /**
     * Java evaluates the arguments left to right, so the reads follow the order writeToParcel
     * wrote them in. id is read last, after the delegated constructor has run.
     */
    protected Photo(Parcel in) {
        this(in.createStringArrayList(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readLong(), in.readString(), in.readString());
        id = in.readInt();
    }

    public List<String> getPaths() { return paths; }
    public String getTitle() { return title; }
    public String getCardType() { return cardType; }
    public long getCreateTime() { return createTime; }
    public String getResult() { return result; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setLevel(int level) { this.level = level; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public int getLevel() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setPaths(List<String> paths) { this.paths = paths; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null path list is written as an empty one, so paths is never null after a round trip.
        dest.writeStringList(paths == null ? new ArrayList<>() : paths);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(cardType);
        dest.writeInt(level);
        dest.writeLong(createTime);
        dest.writeString(filePath);
        dest.writeString(result);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the system rebuild Photo objects, singly or in arrays, from a Parcel.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
