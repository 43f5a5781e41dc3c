/*
 * Stand-in for org.lsposed.hiddenapibypass.HiddenApiBypass under Robolectric. The real library
 * patches ART's internals, and on the JVM its static initializer fails; this shadow skips that
 * initializer and hands the prefixes to VMRuntime, as the library does on a device.
 */
package com.dortarix.ethernetmanager.stubs;

import dalvik.system.VMRuntime;

import org.lsposed.hiddenapibypass.HiddenApiBypass;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HiddenApiBypass.class)
public class ShadowHiddenApiBypass {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean addHiddenApiExemptions(String... signaturePrefixes) {
        VMRuntime.getRuntime().setHiddenApiExemptions(signaturePrefixes);
        // This always returns true, whereas the library returns false when its exemption call
        // throws.
        return true;
    }
}
