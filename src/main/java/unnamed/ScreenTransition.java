package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Starts itself, waits for the food and sport catalogues to load, then shows
 * the start screen in place of the main menu.
 */
public final class ScreenTransition extends Thread {
    private MainController controller;
    private Displayable from;
    private Displayable to;

    public ScreenTransition(MainController controller, Displayable from, Displayable to) {
        this.controller = controller;
        this.from = from;
        this.to = to;
        start();
    }

    public final void run() {
        try {
            controller.foodCatalog.join();

            while (controller.sportsCatalog.loading) {
                sleep(50);
            }
        } catch (InterruptedException ie) {
        }

        if (to != from) {
            controller.display.setCurrent(to);
        }
    }
}
