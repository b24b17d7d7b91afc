/*
 * Runs the phone app: it builds one controller on the first start, restores its screen on every
 * start, remembers the screen on pause, and saves catalogues and diary on destroy.
 */
package com.wirefile;

import javax.microedition.midlet.MIDlet;

import unnamed.MainController;

/**
 * The MIDlet the phone starts.
 */
public final class Application extends MIDlet {
    private MainController controller = null;

    protected final void startApp() {
        // startApp runs again after each resume, so the controller is kept and only created once.
        if (controller == null) {
            controller = new MainController(this);
        }

        controller.restoreScreen();
    }

    protected final void pauseApp() {
        controller.rememberScreen();
    }

    protected final void destroyApp(boolean unconditional) {
        controller.saveAll();
        controller.diary.save();
    }
}
