/*
 * Shows a fixed screen: after the framework's onCreate setup, it inflates one layout resource and
 * does nothing else.
 */
package com.apple.netcar.jhdriver.d3;

import android.app.Activity;
import android.os.Bundle;

import com.apple.netcar.jhdriver.R;

public class F5Activity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.blm_com_apple_netcar_jhdriver_d3_activity_f5 );
    }
}
