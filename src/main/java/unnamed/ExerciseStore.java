/*
 * Keeps a table of exercises and their calorie burn rates, indexed by position, and saves user
 * edits in the RMS store "Exercises", plus a one-byte flag in the store "TrackingExercises". When
 * the thread starts, run installs the built-in default table and then overlays each stored record
 * at its saved index; it also reads the flag record, or creates it. saveExercise writes one
 * 34-byte record per edited index and remembers its record ID so later edits overwrite it.
 * eraseExercises deletes the exercise store and reloads the defaults on a new thread. Errors are
 * reported through errorTitle and errorMessage, and run also passes them to the controller's
 * showMessage.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The two getters return the last error recorded by any of the storage methods.
 */
public final class ExerciseStore extends Thread implements Loader {
    /**
     * The one store handle currently open, or null. Each method closes it in its finally block and
     * resets it, and calls that overlap would share this one field.
     */
    private RecordStore store;

    public String[] exerciseNames;
    /**
     * Stored as the only byte of record 1 in "TrackingExercises"; run loads it and
     * saveTrackingFlag writes it back.
     */
    public byte trackingFlag;
    public int[] exerciseCalories;

    /**
     * Parallel to exerciseNames. exerciseStored[i] becomes true once index i has a record, and
     * recordIds[i] holds that record's ID, narrowed to a byte.
     */
    private boolean[] exerciseStored;
    private byte[] recordIds;
    /**
     * Starts true so callers see the table as not loaded until run finishes. The loading methods
     * set it true at the start and false at the end.
     */
    public boolean loading;
    public boolean ready;

    public String errorMessage, errorTitle; // Upon error

    private MainController controller;

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final String getErrorTitle() {
        return errorTitle;
    }

    public ExerciseStore(MainController controller) {
        this.controller = controller;

        store = null;
        exerciseNames = null;
        exerciseCalories = null;
        recordIds = null;
        exerciseStored = null;

        loading = true;
        ready = true;

        errorMessage = "";
        errorTitle = "";

        trackingFlag = 0;
    }

    /**
     * Opens without creating, so it depends on run having added record 1 first. If the store is
     * missing, the exception is swallowed and nothing is saved.
     */
    public final void saveTrackingFlag() {
        try {
            store = RecordStore.openRecordStore("TrackingExercises", false);
            store.setRecord(1, new byte[]{trackingFlag}, 0, 1);
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreException rse) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                    store = null;
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Acts only if "Exercises" is listed. It deletes every record, then the store itself, and
     * stops at the first match. "TrackingExercises" is left alone. Whatever the outcome, a new
     * thread reloads the defaults, so the in-memory table is replaced only after this method
     * returns. The result reports only the erase.
     */
    public final boolean eraseExercises() {
        loading = true;
        boolean ok = true;
        String[] stores = RecordStore.listRecordStores();

        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                if (stores[i].equals("Exercises")) {
                    try {
                        store = RecordStore.openRecordStore("Exercises", false);
                        RecordEnumeration en = store.enumerateRecords(null, null, false);

                        while (en.hasNextElement()) {
                            store.deleteRecord(en.nextRecordId());
                        }

                        // deleteRecordStore fails while this store is still open, so the store is
                        // closed and the field cleared first.
                        store.closeRecordStore();
                        store = null;
                        RecordStore.deleteRecordStore("Exercises");
                    } catch (RecordStoreNotFoundException rsnfe) {
                        errorTitle = "Storage error";
                        errorMessage = "Error finding stored exercise data to erase. (debug = "
                                + rsnfe.getMessage() + ")";
                        ok = false;
                    } catch (InvalidRecordIDException iride) {
                        errorTitle = "Storage error";
                        errorMessage = "Exercise erasing failed. (debug = "
                                + iride.getMessage() + ")";
                        ok = false;
                    } catch (RecordStoreNotOpenException rsnoe) {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot access persistant storage - failed"
                                + " to erase. (debug = " + rsnoe.getMessage() + ")";
                        ok = false;
                    } catch (RecordStoreFullException rsfe) {
                        errorTitle = "Storage error";
                        errorMessage = "Error erasing exercises. (debug = "
                                + rsfe.getMessage() + ")";
                        ok = false;
                    } catch (RecordStoreException rse) {
                        errorTitle = "Storage error";
                        errorMessage = "Error occured while trying to erase exercises."
                                + " (debug = " + rse.getMessage() + ")";
                        ok = false;
                    } finally {
                        if (store != null) {
                            try {
                                store.closeRecordStore();
                                store = null;
                            } catch (Exception exception) {
                            }
                        }
                    }

                    break;
                }
            }
        }
        
        // The defaults are reloaded on their own thread. The loading flag was set true above, so
        // callers can wait for it to drop.
        Thread t = new Thread() {
            public final void run() {
                loadDefaultExercises();
            }
        };
        t.start();

        return ok;
    }

    /**
     * Installs fresh arrays, so earlier edits, stored flags and record IDs are all dropped. Names
     * and rates are parallel: 21 entries each, and index 0 has a rate of 0.
     */
    private void loadDefaultExercises() {
        loading = true;
        exerciseNames = new String[]{
            "Introducir Valores",
            "Aerobic, alto impacto",
            "Badminton",
            "Baloncesto",
            "Boxeo",
            "Caminar",
            "Canoa",
            "Ciclismo",
            "Correr",
            "Escalada",
            "Esquiar",
            "Fútbol",
            "Judo, Karate",
            "Jugar a los Bolos",
            "Levantar Pesas",
            "Senderismo",
            "Natación",
            "Tenis",
            "Vela",
            "Volleyball",
            "WaterPolo"
        };
        
        exerciseCalories = new int[] {
            0,
            117,
            117,
            133,
            100,
            58,
            117,
            66,
            133,
            183,
            117,
            167,
            167,
            50,
            100,
            100,
            167,
            117,
            83,
            133,
            167
        };

        // New arrays start as false and 0, so every index starts out unsaved and the next save
        // adds a new record.
        exerciseStored = new boolean[exerciseNames.length];
        recordIds = new byte[exerciseNames.length];

        ready = true;
        loading = false;
    }

    /**
     * Save an exercise to RMS. Do not save it if it has not been modifed, as
     * detected by checking its name and calorie burn rate. If anything goes
     * wrong, put an error in errorTitle and errorMessage and return false.
     */
    public final boolean saveExercise(int id, String name, int calories) {
        // id must lie within the table. An edit that matches the current name and rate writes
        // nothing and reports success.
        if (exerciseNames[id].equals(name)
                && exerciseCalories[id] == calories) {
            return true;
        }

        String[] stores = RecordStore.listRecordStores();
        boolean ok = true;
        boolean create = true;

        // The store is opened with create only when it is not already listed, so the first save
        // creates it.
        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                if (stores[i].equals("Exercises")) {
                    create = false;
                    break;
                }
            }
        }

        try {
            store = RecordStore.openRecordStore("Exercises", create);

            //Byte # -- Description
            // 0 -- Id
            // 1 - 28 -- Name, followed by a zero byte if shorter
            // 30 - 33 -- Calorie burn rate, big-endian
            byte[] buffer = new byte[34];
            // Byte 0 holds the table index, so run can put the record back in the same slot.
            buffer[0] = (byte) id;

            // Name
            byte[] nameData = name.getBytes();
            int length = (nameData.length > 28) ? 28 : nameData.length;

            System.arraycopy(nameData, 0, buffer, 1, length);

            buffer[1 + length] = 0;
            // Big-endian: a rate of 117 is stored as bytes 0, 0, 0, 117.
            buffer[30] = (byte) ((calories >> 24) & 0xFF);
            buffer[31] = (byte) ((calories >> 16) & 0xFF);
            buffer[32] = (byte) ((calories >> 8) & 0xFF);
            buffer[33] = (byte) (calories & 0xFF);

            // A saved index overwrites its remembered record. Otherwise getNextRecordID is read
            // before addRecord, giving the ID that addRecord is about to assign.
            if (exerciseStored[id]) {
                store.setRecord(recordIds[id], buffer, 0, buffer.length);
            } else {
                recordIds[id] = (byte) store.getNextRecordID();
                store.addRecord(buffer, 0, buffer.length);
                exerciseStored[id] = true;
            }

            store.closeRecordStore();
            store = null;
            // The in-memory table changes only after a successful write. After a failure it keeps
            // the last saved values, so the unchanged check compares against them.
            exerciseNames[id] = name;
            exerciseCalories[id] = calories;
            ready = true;
            return true;
        } catch (RecordStoreNotFoundException rsnfe) {
            errorTitle = "Storage error";
            errorMessage = "Cannot find the persistant storage for the exercises. "
                    + "(debug = " + rsnfe.getMessage() + ")";
            ok = false;
        } catch (RecordStoreFullException rsfe) {
            errorTitle = "Storage error";
            errorMessage = "No more space left to store exercises on your phone. "
                    + "(debug = " + rsfe.getMessage() + ")";
            ok = false;
        } catch (RecordStoreNotOpenException rsnoe) {
            errorTitle = "Storage error";
            errorMessage = "Cannot access persistant storage - failed to open. "
                    + "(debug = " + rsnoe.getMessage() + ")";
            ok = false;
        } catch (InvalidRecordIDException iride) {
            errorTitle = "Storage error";
            errorMessage = "Exercise storage failed. (debug = "
                    + iride.getMessage() + ")";
            ok = false;
        } catch (RecordStoreException rse) {
            errorTitle = "Storage error";
            errorMessage = "Exercise storage failed. (debug = "
                    + rse.getMessage() + ")";
            ok = false;
        } catch (IllegalArgumentException iae) {
            errorTitle = iae.getMessage().substring(0, 11);
            errorMessage = iae.getMessage();
            ok = false;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                    store = null;
                } catch (Exception exception) {
                }
            }
        }

        return ok;
    }

    /**
     * The defaults come first so that the arrays exist before stored records are indexed into
     * them. loading is set true again because loadDefaultExercises clears it.
     */
    public final void run() {
        loadDefaultExercises();

        loading = true;

        String[] stores = RecordStore.listRecordStores();
        boolean addTracking = true;

        if (stores != null) {
            // One pass handles both stores, with no break, so both are read when both exist.
            for (int i = 0; i < stores.length; i++) {
                if (stores[i].equals("Exercises")) {
                    try {
                        store = RecordStore.openRecordStore("Exercises", false);

                        RecordEnumeration en = store.enumerateRecords(null, null, false);

                        while (en.hasNextElement()) {
                            int id = en.nextRecordId();
                            byte[] buffer = store.getRecord(id);

                            byte saveId = buffer[0];
                            String name = null;

                            // The first zero byte among bytes 1 to 28 ends the name: for "Tenis"
                            // the zero is at j = 6, giving 5 bytes. With no zero there, all 28
                            // bytes are taken.
                            for (int j = 1; j < 29; j++) {
                                if (buffer[j] == 0) {
                                    name = new String(buffer, 1, j - 1);
                                    break;
                                }
                            }

                            if (name == null) {
                                name = new String(buffer, 1, 28);
                            }

                            // Rebuilds the big-endian rate. Masking with 0xFF stops negative bytes
                            // from sign-extending into the higher bits.
                            int rate =
                                    ((buffer[30] & 0xFF) << 24)
                                    + ((buffer[31] & 0xFF) << 16)
                                    + ((buffer[32] & 0xFF) << 8)
                                    + ((buffer[33] & 0xFF));

                            // The stored record replaces the default at its saved index. Its
                            // record ID is kept so a later save overwrites it instead of adding a
                            // new record.
                            exerciseStored[saveId] = true;
                            exerciseNames[saveId] = name;
                            exerciseCalories[saveId] = rate;
                            recordIds[saveId] = (byte) id;
                        }

                        store.closeRecordStore();
                        store = null;
                    } catch (RecordStoreNotFoundException rsnfe) {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot find the persistant storage for the exercises. "
                                + "(debug = " + rsnfe.getMessage() + ")";
                        // The error is shown and loading goes on; any entries not read keep their
                        // default values.
                        controller.showMessage(this);
                    } catch (RecordStoreFullException rsfe) {
                        errorTitle = "Storage error";
                        errorMessage = "No more space left to store exercises on your phone."
                                + " (debug = " + rsfe.getMessage() + ")";
                        controller.showMessage(this);
                    } catch (RecordStoreNotOpenException rsnoe) {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot access persistant storage - failed to open."
                                + " (debug = " + rsnoe.getMessage() + ")";
                        controller.showMessage(this);
                    } catch (InvalidRecordIDException iride) {
                        errorTitle = "Storage error";
                        errorMessage = "Reading exercises from storage failed. (debug = "
                                + iride.getMessage() + ")";
                        controller.showMessage(this);
                    } catch (RecordStoreException rse) {
                        errorTitle = "Storage error";
                        errorMessage = "Reading exercises from storage failed. (debug = "
                                + rse.getMessage() + ")";
                        controller.showMessage(this);
                    } finally {
                        if (store != null) {
                            try {
                                store.closeRecordStore();
                                store = null;
                            } catch (Exception exception) {
                            }
                        }
                    }
                } else if (stores[i].equals("TrackingExercises")) {
                    addTracking = false;

                    try {
                        store = RecordStore.openRecordStore("TrackingExercises", false);
                        // RMS numbers the records in a new store from 1, so the single add below
                        // makes the flag record 1, the one read here and written by
                        // saveTrackingFlag.
                        byte[] data = store.getRecord(1);
                        trackingFlag = data[0];
                        store.closeRecordStore();
                        store = null;
                    } catch (RecordStoreNotFoundException rsnfe) {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot find the persistant storage for the foods. "
                                + "(debug = " + rsnfe.getMessage() + ")";
                        controller.showMessage(this);
                    } catch (RecordStoreFullException rsfe) {
                        errorTitle = "Storage error";
                        errorMessage = "No more space left to store foods on your phone. "
                                + "(debug = " + rsfe.getMessage() + ")";
                        controller.showMessage(this);
                    } catch (RecordStoreNotOpenException rsnoe) {
                        errorTitle = "Storage error";
                        errorMessage = "Cannot access persistant storage - failed to open. "
                                + "(debug = " + rsnoe.getMessage() + ")";
                        controller.showMessage(this);
                    } catch (InvalidRecordIDException iride) {
                        errorTitle = "Storage error";
                        errorMessage = "Reading foods from storage failed. (debug = "
                                + iride.getMessage() + ")";
                        controller.showMessage(this);
                    } catch (RecordStoreException rse) {
                        errorTitle = "Storage error";
                        errorMessage = "Reading foods from storage failed. (debug = "
                                + rse.getMessage() + ")";
                        controller.showMessage(this);
                    } finally {
                        if (store != null) {
                            try {
                                store.closeRecordStore();
                                store = null;
                            } catch (Exception exception) {
                            }
                        }
                    }
                }
            }
        }

        //User has not used the app with this exercise database before, so add the record!
        if (addTracking) {
            // Reached only when no "TrackingExercises" store was listed. It creates the store
            // holding the current flag, which is 0 unless it has been set, and ignores any
            // failure.
            try {
                store = RecordStore.openRecordStore("TrackingExercises", true);
                store.addRecord(new byte[]{trackingFlag}, 0, 1);
                store.closeRecordStore();
                store = null;
            } catch (RecordStoreException rse) {
            } finally {
                if (store != null) {
                    try {
                        store.closeRecordStore();
                        store = null;
                    } catch (Exception exception) {
                    }
                }
            }
        }

        // Cleared only after both stores have been handled, including after errors that were
        // reported.
        loading = false;
    }
}
