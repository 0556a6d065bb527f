/*
 * Launch screen. It shows activity_start full screen, reads the saved pattern and waits for
 * Utils.init to call back. With no pattern it opens MainActivity; with one it first starts
 * LockScreenService and then opens MainActivity. In both cases it finishes itself.
 */
package com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.privovio.screen.lock.basketball.pattern.latest.R;
import com.privovio.screen.lock.basketball.pattern.latest.Services.LockScreenService;
import com.privovio.screen.lock.basketball.pattern.latest.Utilz.Utils;

public class startApplication extends AppCompatActivity {
    private String patternCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Hides the status bar; a failure here is printed and the layout still loads.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        setContentView(R.layout.activity_start);

        // The key must match "pattern_code" in MainActivity. An empty
        // value means no pattern has been saved.
        patternCode = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE).getString("pattern_code", "");

        // patternCode is read before this call, so the callback sees the stored value.
        Utils.init(startApplication.this, () -> {
            if (patternCode.equals("")){
                startActivity(new Intent(startApplication.this , MainActivity.class));
                finish();
            }else {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From API 26 a service started from the background has to be started as a
                        // foreground service.
                        getApplicationContext().startForegroundService(new Intent(startApplication.this, LockScreenService.class));
                    } else {
                        getApplicationContext().startService(new Intent(startApplication.this, LockScreenService.class));
                    }
                } catch (Exception ex) {
                    // A failed start is only printed, and the flow still goes on to MainActivity.
                    ex.printStackTrace();
                }

                startActivity(new Intent(startApplication.this , MainActivity.class));
                finish();
            }

        });
    }
}
