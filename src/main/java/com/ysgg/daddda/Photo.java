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
    /** The saved document's id inside its level (the detail screen finds it by this). */
    private int id;

    public Photo(List<String> paths, String title, String name, String cardType, int level, long createTime) {
        this.paths = paths;
        this.title = title;
        this.name = name;
        this.cardType = cardType;
        this.level = level;
        this.createTime = createTime;
    }

    protected Photo(Parcel in) {
        this(in.createStringArrayList(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readLong());
        id = in.readInt();
    }

    public List<String> getPaths() { return paths; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setLevel(int level) { this.level = level; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public int getLevel() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    /** The page list under the detail screen's name. */
    public List<String> getImageList() { return paths; }
    public void setImageList(List<String> imageList) { this.paths = imageList; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(paths == null ? new ArrayList<>() : paths);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(cardType);
        dest.writeInt(level);
        dest.writeLong(createTime);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
