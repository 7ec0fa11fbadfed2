/*
 * Sets the field's transformation once from the check box's current state and then again on every
 * change, replacing any change listener the check box already had.
 */
package com.quatetra.common.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/** Ties a password field's visibility to a check box: checked shows the text, unchecked hides it. */
public class EditTextPwdVisibilityMediator {

    public static void mediate(final EditText editText, CheckBox checkBox) {
        apply(editText, checkBox.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                apply(editText, isChecked);
            }
        });
    }

    private static void apply(EditText editText, boolean visible) {
        // HideReturnsTransformationMethod shows the typed characters, while
        // PasswordTransformationMethod masks them.
        editText.setTransformationMethod(visible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Changing the transformation moves the cursor to the start; keep it at the end.
        editText.setSelection(editText.length());
    }
}
