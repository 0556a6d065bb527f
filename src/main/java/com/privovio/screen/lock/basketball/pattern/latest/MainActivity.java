/*
 * On creation, runs two fixed URL strings through DataSecurityUtils.encrypt and writes each result
 * to the log under the tag "zxc".
 */
package com.privovio.screen.lock.basketball.pattern.latest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.privovio.screen.lock.basketball.pattern.latest.Utilz.DataSecurityUtils;

public class MainActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Log.i("zxc", DataSecurityUtils.encrypt("https://game.example?chn=aHdnODQ4"));
            Log.i("zxc", DataSecurityUtils.encrypt("https://configs.example/config/848cfg.json"));

        } catch (Exception e) {
            // Any failure from encrypt is rethrown unchecked, which stops creation.
            throw new RuntimeException(e);
        }
    }
}
