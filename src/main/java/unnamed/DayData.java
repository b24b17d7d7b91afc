/*
 * Holds a week of diary figures and the daily limits, mirrored in one byte array that is stored as
 * record 1 of an RMS store. The constructor loads that record, decodes it with readInt and slides
 * each log back by the days since the saved last day. Slot 6 of every log is today, and the add
 * methods touch only that slot. The calorie limit setters write their bytes at once, while save
 * writes the days, ideal weight and logs into the array before storing it.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The diary: seven days of weight (g), calories (thousandths of a kcal),
 * burned calories, sport minutes and distance (hundredths); the last entry is
 * today. The limits are in hundredths too. All of it is kept in one RMS record,
 * whose bytes stand in storage:
 *
 * 0 -- start flag (1 while the first run is not over)
 * 1 - 4 -- the diary's first day, 5 - 8 -- its last day (days from year 1)
 * 9 - 12 -- ideal weight
 * 13 -- kg, 14 - 15 -- g, 16 -- ideal kg, 17 - 18 -- ideal g
 * 117 - 168 -- calories, burned, minutes, distance limits: max, min, ideal,
 *              big-endian, then the alert flag
 * 169 - 308 -- weights, calories, burned, minutes, distance, 7 ints each
 */
public final class DayData implements Loader {
    /**
     * Indexed by Calendar.MONTH, where 0 is January; February holds 28 and dayNumber adds the leap
     * day itself.
     */
    public static final int[] daysInMonth = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };

    private static final String storeName = "Diary";
    /**
     * Each log takes 7 × 4 = 28 bytes, so weights start at 169, calories at 197, burned at 225,
     * minutes at 253 and distance at 281.
     */
    private static final int logsOffset = 169;

    public int[] weights = new int[7];
    public int[] calorieLog = new int[7];
    public int[] burnedLog = new int[7];
    public int[] minutesLog = new int[7];
    public int[] distanceLog = new int[7];
    /**
     * Holds the same array objects as the five log fields, in storage order, so writes through
     * either show in both. Assigning a new array to a field would leave logs on the old one.
     */
    private int[][] logs = { weights, calorieLog, burnedLog, minutesLog, distanceLog };

    public int idealWeight;

    public int maxCalories, minCalories, idealCalories;
    public boolean calAlert;
    public int maxBurned, minBurned, idealBurned;
    public boolean burnAlert;
    public int maxMinutes, minMinutes, idealMinutes;
    public boolean minsAlert;
    public int maxDistance, minDistance, idealDistance;
    public boolean distAlert;

    /**
     * 169 + 5 × 7 × 4 = 309 bytes, so the last log int ends at index 308.
     */
    public byte[] storage = new byte[logsOffset + 5 * 7 * 4];

    public int kgSlot, gramSlot, weightSet;

    public int chartSelection;
    public boolean imperialUnits;
    public boolean quiet;

    public String introTitle = "";
    public String introText = "";
    public String errorTitle = "";
    public String errorMessage = "";

    private FoodStore foods;
    private boolean stored = false;
    private int firstDay;
    private int lastDay;
    /**
     * Field initializers run before the constructor body, so today is already set when the
     * constructor copies it into firstDay and lastDay.
     */
    private int today = dayNumber(Calendar.getInstance());

    public DayData(FoodStore foods) {
        this.foods = foods;
        firstDay = today;
        lastDay = today;

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            byte[] record = store.getRecord(1);
            System.arraycopy(record, 0, storage, 0, record.length);
            stored = true;
        } catch (RecordStoreNotFoundException rsnfe) {
            // no diary yet: a first run
        } catch (RecordStoreException rse) {
            // RecordStoreNotFoundException is a RecordStoreException, so it has to be caught first
            // for a missing store to count as a first run rather than an error.
            errorTitle = "Storage error";
            errorMessage = "Reading the diary from storage failed. (debug = " + rse.getMessage() + ")";
        } finally {
            close(store);
        }

        if (!stored) {
            // With nothing loaded, firstDay and lastDay stay at today and every limit and log
            // stays zero.
            return;
        }

        firstDay = readInt(1);
        lastDay = readInt(5);
        idealWeight = readInt(9);

        maxCalories = readInt(117);
        minCalories = readInt(121);
        idealCalories = readInt(125);
        calAlert = storage[129] != 0;
        maxBurned = readInt(130);
        minBurned = readInt(134);
        idealBurned = readInt(138);
        burnAlert = storage[142] != 0;
        maxMinutes = readInt(143);
        minMinutes = readInt(147);
        idealMinutes = readInt(151);
        minsAlert = storage[155] != 0;
        maxDistance = readInt(156);
        minDistance = readInt(160);
        idealDistance = readInt(164);
        distAlert = storage[168] != 0;

        // each log moves back by the days passed; the weight carries on
        int passed = today > lastDay ? today - lastDay : 0;
        // passed is 0 when the phone's date is on or before lastDay, and then nothing moves. For
        // passed = 1, stored days 1 to 6 go to slots 0 to 5 and slot 6 gets the fill value; for 7
        // or more, every slot gets it.
        for (int k = 0; k < logs.length; k++) {
            // The fill value is the last saved day's weight for the weight log and 0 for the
            // others, so a new day starts with zero totals but keeps the last weight.
            int held = k == 0 ? readInt(logsOffset + 6 * 4) : 0;
            for (int i = 0; i < 7; i++) {
                logs[k][i] = i + passed < 7 ? readInt(logsOffset + (k * 7 + i + passed) * 4) : held;
            }
        }

        if (passed > 0) {
            // Moves lastDay forward so the next save records today; firstDay keeps its stored
            // value.
            lastDay = today;
        }
    }

    public final String getErrorTitle() {
        return errorTitle;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 1 on a first run, 2 when the phone's date is before the diary's last
     * day, else 0.
     */
    public final int startupChoice() {
        // storage[0] stays nonzero until setStartFlag(false) has been written and saved.
        if (!stored || storage[0] != 0) {
            return 1;
        }

        // A date before lastDay left passed at 0 in the constructor, so the logs were not moved.
        if (today < lastDay) {
            introTitle = "Fecha";
            introText = "La fecha del tel\351fono es anterior a la del \372ltimo d\355a guardado. Corrige la fecha del tel\351fono y vuelve a entrar en Dieta Ejemplo.";
            return 2;
        }

        return 0;
    }

    /** Whole days from the diary's first day to the given date. */
    public final int daysElapsed(Calendar calendar) {
        return dayNumber(calendar) - firstDay;
    }

    private static int dayNumber(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Counts the days of all earlier years, with Gregorian leap years, plus the day of the
        // month. For 1 March 2024: 2023 × 365 + 505 − 20 + 5 + 1 = 738886; adding 31 + 28 and the
        // leap day gives 738946.
        int days = (year - 1) * 365 + (year - 1) / 4 - (year - 1) / 100 + (year - 1) / 400
                + calendar.get(Calendar.DAY_OF_MONTH);

        for (int m = 0; m < month; m++) {
            days += daysInMonth[m];
        }

        // MONTH is 0-based, so month > 1 means March or later, which comes after a leap year's 29
        // February.
        if (month > 1 && ((year % 100 != 0 && year % 4 == 0) || year % 400 == 0)) {
            days++;
        }

        return days;
    }

    /** Adds to today's calories; false once they pass the max. */
    public final boolean withinCalorieLimit(int calories) {
        calorieLog[6] += calories;
        // The calories are added even when the total passes the max. calorieLog is in thousandths
        // of a kcal and maxCalories in hundredths, hence the division by 10. With a max of 15000,
        // a total of 180000 gives 18000 and returns false.
        return calorieLog[6] / 10 <= maxCalories;
    }

    /**
     * Adds a food from the catalogue, amount in hundredths of a portion;
     * returns the warning when the alert is on and the max is passed.
     */
    public final String consumeFood(int category, int item, int amount) {
        int value = foods.foodValues[category][item];

        // A value of -1 adds nothing; any other adds value × amount / 100, so 60000 with amount
        // 200 adds 120000. The warning needs both a passed max and calAlert.
        if (!withinCalorieLimit(value == -1 ? 0 : value * amount / 100) && calAlert) {
            return "Excedido Max L\355mite Cals.";
        }

        return "";
    }

    public final void setBurned(int burned) {
        burnedLog[6] += burned;
    }

    public final void addMinutes(int minutes) {
        minutesLog[6] += minutes;
    }

    public final void addDistance(int distance) {
        distanceLog[6] += distance;
    }

    public final void setCalorieEntry(int value, int day) {
        calorieLog[day] = value;
    }

    public final void setBurnedEntry(int value, int day) {
        burnedLog[day] = value;
    }

    public final void setMinutesEntry(int value, int day) {
        minutesLog[day] = value;
    }

    public final void setDistanceEntry(int value, int day) {
        distanceLog[day] = value;
    }

    public final void clearTotals() {
        // Starts at 1 so today's weight is kept; only slot 6 of the other four logs is zeroed.
        for (int k = 1; k < logs.length; k++) {
            logs[k][6] = 0;
        }
    }

    public final void setWeight(int grams) {
        weights[6] = grams;
    }

    public final void setIdealWeight(int grams) {
        idealWeight = grams;
    }

    public final int readKgSlot() {
        return kgSlot;
    }

    public final int readGramSlot() {
        return gramSlot;
    }

    public final void setKg(byte kg) {
        storage[13] = kg;
    }

    public final void setGrams(short grams) {
        storage[14] = (byte) (grams >> 8);
        storage[15] = (byte) grams;
    }

    public final void setIdealKg(byte kg) {
        storage[16] = kg;
    }

    public final void setIdealGrams(short grams) {
        storage[17] = (byte) (grams >> 8);
        storage[18] = (byte) grams;
    }

    public final void setMaxCalories(int calories) {
        maxCalories = calories;
        // The limit setters update the storage bytes straight away because save rewrites only the
        // days, ideal weight and logs.
        writeInt(117, calories);
    }

    public final void setMinCalories(int calories) {
        minCalories = calories;
        writeInt(121, calories);
    }

    public final void setIdealCalories(int calories) {
        idealCalories = calories;
        writeInt(125, calories);
    }

    public final void setCalorieAlert(boolean on) {
        calAlert = on;
        storage[129] = (byte) (on ? 1 : 0);
    }

    public final void setStartFlag(boolean firstRun) {
        storage[0] = (byte) (firstRun ? 1 : 0);
    }

    /** Writes the whole diary into storage and stores the record. */
    public final boolean save() {
        writeInt(1, firstDay);
        writeInt(5, lastDay);
        writeInt(9, idealWeight);

        for (int k = 0; k < logs.length; k++) {
            for (int i = 0; i < 7; i++) {
                writeInt(logsOffset + (k * 7 + i) * 4, logs[k][i]);
            }
        }

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);

            // The first record added to a new store gets ID 1, the ID that the constructor and
            // setRecord use.
            if (store.getNumRecords() == 0) {
                store.addRecord(storage, 0, storage.length);
            } else {
                store.setRecord(1, storage, 0, storage.length);
            }

            return true;
        } catch (RecordStoreException rse) {
            errorTitle = "Storage error";
            errorMessage = "Saving the diary failed. (debug = " + rse.getMessage() + ")";
            return false;
        } finally {
            close(store);
        }
    }

    private int readInt(int offset) {
        // Decodes big-endian. The lower three bytes are masked with 0xFF so their sign does not
        // spread, while the top byte's sign becomes the int's sign; bytes 00 00 01 2C give 300.
        return (storage[offset] << 24) | ((storage[offset + 1] & 0xFF) << 16)
                | ((storage[offset + 2] & 0xFF) << 8) | (storage[offset + 3] & 0xFF);
    }

    private void writeInt(int offset, int value) {
        storage[offset] = (byte) ((value >> 24) & 0xFF);
        storage[offset + 1] = (byte) ((value >> 16) & 0xFF);
        storage[offset + 2] = (byte) ((value >> 8) & 0xFF);
        storage[offset + 3] = (byte) (value & 0xFF);
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                // Failures on closing are ignored, so close never throws to its callers.
                store.closeRecordStore();
            } catch (Exception exception) {
            }
        }
    }
}
