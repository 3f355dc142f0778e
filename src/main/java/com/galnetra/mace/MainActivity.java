/*
 * Registers the disguise plugin before the bridge starts so web code can call it.
 */
package com.galnetra.mace;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(AppDisguisePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
