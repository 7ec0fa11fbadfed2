/*
 * Holds the user's mini id and token, with the JSON key user_id_mini mapped onto userMiniId. As a
 * Parcelable it writes the two fields in a fixed order, and the Parcel constructor reads them back
 * in that same order.
 */
package com.quatetra.sdk.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user returned by the login requests. It is Parcelable so it can travel in a
 * Bundle.
 */
public class User implements Parcelable {

    /**
     * Android finds this static CREATOR field by name to rebuild a User from a Parcel; newArray
     * supplies typed arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    // 用户id；0 表示未登录（new User() 即为未登录的用户）
    @SerializedName("user_id_mini")
    private int userMiniId;
    // 用户token
    private String token;

    public User() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        userMiniId = in.readInt();
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userMiniId);
        // Parcel.writeString accepts null, so a user without a token comes back with a null token.
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only an int and a string, with no file descriptors.
        return 0;
    }

    /**
     * Boxed because callers call toString() on it; never null, 0 when not logged in.
     */
    public Integer getUserMiniId() {
        return userMiniId;
    }

    public void setUserMiniId(int userMiniId) {
        this.userMiniId = userMiniId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
