/*
 * A category with an integer id and a name, with a no-argument constructor and getters and setters
 * in bean style. It is also Parcelable: it writes the id and then the name to a Parcel and
 * rebuilds itself from one through CREATOR.
 */
package com.jaldevio.emelflafel.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {

    private int categoryId;
    private String categoryName;

    public Category() {
    }

    public Category(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    // the spinners show the name
    @Override
    public String toString() {
        return categoryName;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id-then-name order must match the reads in Category(Parcel), or the fields come back
        // mixed up.
        dest.writeInt(getCategoryId());
        dest.writeString(getCategoryName());
    }

    /**
     * Reads in the same order writeToParcel wrote: the int first, then the string.
     */
    protected Category(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
