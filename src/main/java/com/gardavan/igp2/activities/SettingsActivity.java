/*
 * One checkbox built in code with no layout; it shows the saved enablenotif value and writes each
 * change straight back.
 */
package com.gardavan.igp2.activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gardavan.igp2.G;

/** The app's one setting: whether notifications are shown (enablenotif, read by MainActivity). */
public class SettingsActivity extends Master {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox notifications = new CheckBox(this);
        notifications.setText("نمایش اعلان ها");
        // Defaults to true, so notifications count as on until the user turns them off.
        notifications.setChecked(G.preferencesSetting.getBoolean("enablenotif", true));
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                G.pEditor.putBoolean("enablenotif", checked);
                // commit writes synchronously through the shared G.pEditor, and also saves any
                // other change pending on that editor.
                G.pEditor.commit();
            }
        });
        setContentView(notifications);
    }
}
