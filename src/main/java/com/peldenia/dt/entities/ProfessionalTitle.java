/*
 * Selectable item for a professional title, carrying an id, name, type string and int
 * positionType. Gson maps the JSON keys rid and positiontype onto id and positionType. The class
 * is parceled by writing exactly these four fields in a fixed order and reading them back in the
 * same order. The three TYPE constants are plain static ints.
 */
package com.peldenia.dt.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProfessionalTitle extends Selectable implements Parcelable {

  /**
   * These are mutable static ints rather than final constants, so an assignment anywhere changes
   * them for every user.
   */
  public static int TYPE_SIZE = 2;
  public static int TYPE_HEADER = 0;
  public static int TYPE_CONTENT = 1;
  /**
   * Gson reads and writes this field under the JSON key rid, while the Java accessors call it id.
   */
  @SerializedName("rid")
  private String id;
  private String name;
  private String type;
  @SerializedName("positiontype")
  private int positionType;

  public String getId() {
    return id;
  }

  public void setId(String rid) {
    this.id = rid;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getPositionType() {
    return positionType;
  }

  public void setPositionType(int positionType) {
    this.positionType = positionType;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The order string, string, string, int must match the Parcel constructor exactly.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.type);
    dest.writeInt(this.positionType);
  }

  public ProfessionalTitle() {
  }

  protected ProfessionalTitle(Parcel in) {
    this.id = in.readString();
    this.name = in.readString();
    this.type = in.readString();
    this.positionType = in.readInt();
  }

  public static final Creator<ProfessionalTitle> CREATOR = new Creator<ProfessionalTitle>() {
    @Override public ProfessionalTitle createFromParcel(Parcel source) {
      return new ProfessionalTitle(source);
    }

    @Override public ProfessionalTitle[] newArray(int size) {
      return new ProfessionalTitle[size];
    }
  };
}
