/*
 * Switches which of three launcher entry components of this package is enabled, so the app shows
 * as its main entry, a calculator or a notepad, and reports the mode to the JavaScript caller.
 * setDisguise resets to the main entry before applying the requested mode; getDisguise infers the
 * mode from the enabled state of the two alternative components.
 */
package com.galnetra.mace;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "AppDisguise")
public class AppDisguisePlugin extends Plugin {

    private static final String PKG = "com.galnetra.mace";
    private static final String MAIN = PKG + ".MainActivity";
    private static final String CALC = PKG + ".Calculator";
    private static final String NOTE = PKG + ".Notepad";

    @PluginMethod
    public void setDisguise(PluginCall call) {
        String mode = call.getString("mode", "none");
        PackageManager pm = getContext().getPackageManager();

        // Resetting first leaves only the main component of the three enabled, so an unrecognised
        // mode ends in the same state as "none". DONT_KILL_APP keeps the running process alive
        // across each change.
        pm.setComponentEnabledSetting(new ComponentName(PKG, CALC),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(PKG, NOTE),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(PKG, MAIN),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        if ("calculator".equals(mode)) {
            pm.setComponentEnabledSetting(new ComponentName(PKG, MAIN),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(PKG, CALC),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else if ("notepad".equals(mode)) {
            pm.setComponentEnabledSetting(new ComponentName(PKG, MAIN),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(PKG, NOTE),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            // Any other value, including a missing mode, is reported as "none", so the result
            // matches the state just applied.
            mode = "none";
        }

        JSObject result = new JSObject();
        result.put("mode", mode);
        call.resolve(result);
    }

    @PluginMethod
    public void getDisguise(PluginCall call) {
        PackageManager pm = getContext().getPackageManager();
        int calcState = pm.getComponentEnabledSetting(new ComponentName(PKG, CALC));
        int noteState = pm.getComponentEnabledSetting(new ComponentName(PKG, NOTE));

        // A component never explicitly set reads as COMPONENT_ENABLED_STATE_DEFAULT, not ENABLED,
        // so it counts as inactive here; calculator wins if both are enabled.
        String mode = "none";
        if (calcState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) mode = "calculator";
        else if (noteState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) mode = "notepad";

        JSObject result = new JSObject();
        result.put("mode", mode);
        call.resolve(result);
    }
}
