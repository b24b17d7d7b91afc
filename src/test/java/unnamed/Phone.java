package unnamed;

import java.lang.reflect.Field;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

import com.wirefile.Application;

/**
 * Test helper: runs com.wirefile.Application in MicroEmulator without a window, on record stores
 * kept in memory, and presses the controller's commands on the screens it shows.
 */
public final class Phone {
    public final MIDlet midlet;
    public final MainController controller;

    private Phone(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        Field field = Application.class.getDeclaredField("controller");
        field.setAccessible(true);
        MainController found = null;
        // The field can still be null just after the MIDlet starts, so it is polled up to 500
        // times, 10 ms apart.
        for (int i = 0; found == null && i < 500; i++) {
            found = (MainController) field.get(midlet);
            Thread.sleep(10);
        }
        controller = found;
    }

    /** Starts the app on empty record stores. */
    public static Phone fresh() throws Exception {
        final MIDlet running = MIDletBridge.getCurrentMIDlet();
        if (running instanceof Application) {
            // closed as the app closes itself, so that nothing is saved after the stores are emptied
            running.notifyDestroyed();
            until(() -> MIDletBridge.getCurrentMIDlet() != running);
        }
        // Stores exist only once the emulator has run, so the first start deletes nothing.
        if (running != null) {
            ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        }
        return restart();
    }

    /** Starts the app again on the record stores the last run left. */
    public static Phone restart() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        if (MIDletBridge.getMicroEmulator() == null) {
            // The first start boots the emulator with record stores kept in memory and the test's
            // own class loader.
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", Application.class.getName() });
        } else {
            // as on a phone, a new start has no screen remembered from a pause
            Field saved = MainController.class.getDeclaredField("savedScreen");
            saved.setAccessible(true);
            saved.set(null, null);
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Waits for a MIDlet other than the one running before, for up to about 5 s.
        for (int i = 0; (midlet == null || midlet == before) && i < 500; i++) {
            Thread.sleep(10);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        Phone phone = new Phone(midlet);
        Object start = phone.field("startScreen");
        // Gives up after about 3 s and returns whatever screen is shown.
        for (int i = 0; phone.current() != start && i < 300; i++) {
            Thread.sleep(10);
        }
        return phone;
    }

    /** Waits until the screens put on the display have been shown. */
    public void settle() throws Exception {
        final boolean[] done = new boolean[1];
        Thread.sleep(20);
        // Runs after the display events already queued, so a finished run means the earlier
        // screens have been shown.
        controller.display.callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Checked before waiting, so a run that finished first is not waited for again; the
            // wait is capped at 1 s.
            if (!done[0]) {
                done.wait(1000);
            }
        }
    }

    public Displayable current() throws Exception {
        settle();
        return controller.display.getCurrent();
    }

    /** Waits for what the app's own threads do, as loading the catalogues again. */
    public static void until(BooleanSupplier condition) throws Exception {
        // Returns after about 3 s even if the condition is still false, so callers must check the
        // outcome themselves.
        for (int i = 0; !condition.getAsBoolean() && i < 300; i++) {
            Thread.sleep(10);
        }
    }

    public static Command command(String name) throws Exception {
        Field field = MainController.class.getDeclaredField(name + "Command");
        field.setAccessible(true);
        // Commands are static fields named after the command plus "Command".
        return (Command) field.get(null);
    }

    /** Presses the controller's command (ok, back, select, exit, edit, save) on the current screen. */
    public Displayable press(String name) throws Exception {
        controller.commandAction(command(name), current());
        return current();
    }

    /** Picks a main menu item as the Seleccionar soft key does. */
    public Displayable menu(int item) throws Exception {
        MainMenu menu = (MainMenu) field("mainMenu");
        // Numbered from 1, as MainMenu's selection is.
        menu.selection = item;
        controller.commandAction(command("select"), menu);
        return current();
    }

    /** Picks a line of the current list. */
    public Displayable pick(int index) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        controller.commandAction(List.SELECT_COMMAND, list);
        return current();
    }

    /** Fills the text fields of the current form, in order. */
    public Phone type(String[] values) throws Exception {
        Form form = (Form) current();
        // k counts the values used. Non-text items are skipped, and fields past the last value
        // keep their text.
        for (int i = 0, k = 0; i < form.size() && k < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[k++]);
            }
        }
        return this;
    }

    /** The text of the current screen: an alert's or a form's strings, a list's lines. */
    public String text() throws Exception {
        Displayable screen = current();
        StringBuffer text = new StringBuffer(screen.getTitle() + "|");
        if (screen instanceof Alert) {
            text.append(((Alert) screen).getString());
        } else if (screen instanceof Form) {
            Form form = (Form) screen;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                // Every item on a form must be a TextField or a StringItem; any other kind fails
                // the cast.
                text.append(item instanceof TextField ? ((TextField) item).getString() : ((StringItem) item).getText()).append('|');
            }
        } else if (screen instanceof List) {
            for (int i = 0; i < ((List) screen).size(); i++) {
                text.append(((List) screen).getString(i)).append('|');
            }
        }
        return text.toString();
    }

    /** Dismisses the alert on show, as its Done key does. */
    public Displayable dismiss() throws Exception {
        // Goes through the display, so the alert moves on to its next screen as a real key press
        // would.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, current());
        return current();
    }

    public Object field(String name) throws Exception {
        Field field = MainController.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(controller);
    }

    /** Waits for the app to close itself; false if it is still running. */
    public boolean closed() throws Exception {
        until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Sets the phone's date this many days after today's (UTC). */
    public static void shiftDays(int days) {
        // The offset is days × 86400000 ms from UTC, so shiftDays(0) means UTC itself.
        TimeZone.setDefault(new SimpleTimeZone(days * 86400000, "Shifted"));
    }

    public static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            // The app keeps each store's data in record 1.
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
}
