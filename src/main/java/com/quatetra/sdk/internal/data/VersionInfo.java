/*
 * Describes an available update, filled by Gson from the annotated names and passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the six strings in
 * the same fixed order and then the nullable version code. The version code is written as a
 * presence byte followed by the int only when it is non-null. isForcedUpdate reads the string flag
 * as a boolean.
 */
package com.quatetra.sdk.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VersionInfo implements Parcelable {

    /**
     * Parcel factory used when unparcelling; each entry is built with the Parcel constructor.
     */
    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel source) {
            return new VersionInfo(source);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };

    // 下载链接
    private String url;
    // 包大小
    @SerializedName("package_size")
    private String size;
    // 是否强制更新
    @SerializedName("is_strong_update")
    private String forcedUpdate;
    // 更新方式
    private String type;
    // 更新描述
    @SerializedName("remark")
    private String description;
    // 版本名称
    @SerializedName("version_name")
    private String versionName;
    // 版本号
    @SerializedName("version_code")
    private Integer versionCode;

    /**
     * Reads must follow writeToParcel's order exactly; reordering either side shifts every later
     * field.
     */
    protected VersionInfo(Parcel in) {
        url = in.readString();
        size = in.readString();
        forcedUpdate = in.readString();
        type = in.readString();
        description = in.readString();
        versionName = in.readString();
        // A 0 presence byte means no int follows, which keeps a null version code distinct from 0.
        if (in.readByte() == 0) {
            versionCode = null;
        } else {
            versionCode = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(size);
        dest.writeString(forcedUpdate);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(versionName);
        // Example: null is written as byte 0 with nothing after it, and 42 as byte 1 followed by
        // int 42.
        if (versionCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(versionCode);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getForcedUpdate() {
        return forcedUpdate;
    }

    public void setForcedUpdate(String forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }

    /**
     * True only for the exact string "2"; null or any other value gives false, so the boxed result
     * is never null.
     */
    public Boolean isForcedUpdate() {
        return "2".equals(forcedUpdate);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }
}
