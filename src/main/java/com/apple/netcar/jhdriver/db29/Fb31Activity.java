/*
 * Presents a fixed screen: onCreate first hands the saved state to the framework, then inflates
 * its one layout resource, nothing more.
 */
package com.apple.netcar.jhdriver.db29;

import android.app.Activity;
import android.os.Bundle;

import com.apple.netcar.jhdriver.R;

public class Fb31Activity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.blm_com_apple_netcar_jhdriver_db29_activity_fb31 );
    }
}
