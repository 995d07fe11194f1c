/*
 * Opens the keystore packaged as a raw resource and returns its stream; the caller reads it and is
 * responsible for closing it.
 */
package com.prireto.jaguar.util;

import android.content.res.Resources;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ServerEnvironment;

import java.io.InputStream;

public class KeystoreLoader {

    public static InputStream openKeystore(Resources resources, ServerEnvironment serverEnvironment) {
        // The same keystore is returned for every environment.
        return resources.openRawResource(R.raw.keystore);
    }
}
