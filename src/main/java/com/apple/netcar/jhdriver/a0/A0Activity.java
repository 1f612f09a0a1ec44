/*
 * Displays a static screen: onCreate runs the framework setup first, then inflates one layout
 * resource, adding no other logic.
 */
package com.apple.netcar.jhdriver.a0;

import android.app.Activity;
import android.os.Bundle;

import com.apple.netcar.jhdriver.R;

public class A0Activity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.blm_com_apple_netcar_jhdriver_a0_activity_a0 );
    }
}
