/*
 * Account data for the user centre; setPassword comes from the JSON key is_set_password, while
 * phone and age use their field names as keys. Age is kept as a string, so a real-name check has
 * to treat null, empty and "0" alike.
 */
package com.quatetra.sdk.self.data;

import com.google.gson.annotations.SerializedName;

/**
 * User centre data: bound phone, whether a password is set, and the real-name age.
 */
public class UserInfo {

    // 绑定的手机号，未绑定时为空
    private String phone;
    // 是否设置了密码
    @SerializedName("is_set_password")
    private boolean setPassword;
    // 实名年龄，未实名时为空或 "0"
    private String age;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isSetPassword() {
        return setPassword;
    }

    public void setSetPassword(boolean setPassword) {
        this.setPassword = setPassword;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
