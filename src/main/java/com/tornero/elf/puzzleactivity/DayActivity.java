/*
 * Base activity for a door's day screen, keeping the screen on. launch stores the door id's enum
 * name in the intent's data URI, and onCreate reads it back.
 */
package com.tornero.elf.puzzleactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.tornero.elf.MetricsActivity;
import com.tornero.elf.doorsactivity.Door;

public class DayActivity extends MetricsActivity {

    private Door.Id doorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        Uri data = intent.getData();

        if(data != null){
            String ssp = data.getSchemeSpecificPart();
            // valueOf throws for a name that is not a Door.Id constant; without data, doorId stays
            // null.
            doorId = Door.Id.valueOf(ssp);
        }


    }

    public static void launch(Activity activity, Class<? extends DayActivity> clazz, Door.Id doorId) {
        Intent intent = new Intent(activity, clazz);

        Uri uri = Uri.fromParts("akal", doorId.name(), "");
        intent.setData(uri);

        activity.startActivity(intent);
    }

    public Door.Id getDoorId() {
        return doorId;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity here; that is left to startFadingOut, which is empty
        // in this class.
        startFadingOut();
    }

    protected void startFadingOut() {

    }
}
