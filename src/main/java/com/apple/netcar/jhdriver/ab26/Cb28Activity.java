/*
 * Displays a static screen: onCreate calls super.onCreate first, then inflates a single layout
 * resource, with no further state or behavior.
 */
package com.apple.netcar.jhdriver.ab26;

import android.app.Activity;
import android.os.Bundle;

import com.apple.netcar.jhdriver.R;

public class Cb28Activity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.blm_com_apple_netcar_jhdriver_ab26_activity_cb28 );
    }
}
