/*
 * Shared launcher for the activity tests and for a screenshot run, which differ only in the
 * service object, adapter name and dialog flag they pass in.
 */
package com.dortarix.ethernetmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.IEthernetManager;
import android.os.RemoteException;
import android.view.View;

import com.dortarix.ethernetmanager.stubs.EthernetServiceStub;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Starts the app under Robolectric: registers the Ethernet stand-in with the adapter named by
 * -Dadapter (default eth0, empty for none), launches MainActivity (in dialog mode with
 * -Ddialog=true) and writes its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    static ActivityController<MainActivity> launch(EthernetServiceStub service, String adapter,
            boolean dialog) throws RemoteException {
        // Registered before the activity is built, so the service is in place when setup() creates
        // it.
        ShadowServiceManager.addBinderService(Context.ETHERNET_SERVICE, IEthernetManager.class, service);
        if (!adapter.isEmpty())
            service.setPlugged(adapter, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("dialog", dialog);
        // setup() carries the activity through create, start and resume and makes it visible, so
        // its views are laid out when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void start() throws Exception {
        View decor = launch(new EthernetServiceStub(), System.getProperty("adapter", "eth0"),
                Boolean.getBoolean("dialog")).get().getWindow().getDecorView();
        // The decor view has a real size only because setup() made the activity visible; NATIVE
        // graphics mode lets draw produce actual pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if the target folder
        // does not exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
