/*
 * Describes one team type and implements Parcelable by hand; its CREATOR builds the object with
 * the no-argument constructor and assigns the fields directly.
 */
package com.peldenia.dt.entities.team;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 团队类型
 */
public class CreateTeamEntity implements Parcelable {
    /**
     * An int, unlike the other fields, so it travels through writeInt and readInt.
     */
    private int type;
    private String name;
    private String desc;
    private String url;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    /** Handed to the type's description page (CreateTeamTypeDescActivity reads it as a Parcelable). */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(url);
    }

    /**
     * Reads type, name, desc and url in the order writeToParcel writes them; a field added to one
     * side must go at the same position on the other, or later values shift into the wrong fields.
     */
    public static final Creator<CreateTeamEntity> CREATOR = new Creator<CreateTeamEntity>() {
        @Override
        public CreateTeamEntity createFromParcel(Parcel in) {
            CreateTeamEntity entity = new CreateTeamEntity();
            entity.type = in.readInt();
            entity.name = in.readString();
            entity.desc = in.readString();
            entity.url = in.readString();
            return entity;
        }

        @Override
        public CreateTeamEntity[] newArray(int size) {
            return new CreateTeamEntity[size];
        }
    };
}
