/*
 * Hosts PrivateDialFragment as the whole content of this screen.
 */
package com.galnefen.butelconnect.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 服务码拨号页：承载 PrivateDialFragment
 */
public class PrivateFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the fragment by itself, so adding it again
        // only on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PrivateDialFragment()).commit();
        }
    }
}
