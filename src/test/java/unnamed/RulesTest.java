/*
 * Checks the diary rules on a simulated phone that keeps its saved record across restarts and can
 * move its clock by whole days. savedOn seeds the seven-day logs on a chosen day and leaves
 * through menu item 9, so the record is written. Each test then restarts, possibly on a shifted
 * day, and checks log shifting, a clock set before the saved date, refused input, the twenty-edit
 * food cap and date labels across a month's end.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

/** The rules the jobs rest on: the day change, the phone's date, the limits, the food edits, bad values. */
public class RulesTest {
    @After
    public void clock() {
        // Passing null restores the JVM's original default zone, so a zone change made during a
        // test does not carry into the next one.
        TimeZone.setDefault(null);
    }

    /**
     * Both arrays need at least seven entries; indexes 0 to 6 are copied over the fresh diary
     * before saving, and the assert proves the app closed after the save.
     */
    private static Phone savedOn(int day, int[] calories, int[] weights) throws Exception {
        Phone.shiftDays(day);
        Phone phone = Phone.fresh();
        System.arraycopy(calories, 0, phone.controller.diary.calorieLog, 0, 7);
        System.arraycopy(weights, 0, phone.controller.diary.weights, 0, 7);
        phone.press("ok");
        phone.menu(9);
        assertTrue(phone.closed());
        return phone;
    }

    @Test
    public void aNewDayMovesEachLogBackByTheDaysPassed() throws Exception {
        int[] calories = { 1000, 2000, 3000, 4000, 5000, 6000, 7000 };
        int[] weights = { 81000, 81000, 80500, 80500, 80000, 80000, 79500 };
        // A worked case for 3 days: slot 0 gets calories[3], which is 4000, and slots 4 to 6 fall
        // off the end and become 0.
        int[] passed = { 1, 3, 10 };
        for (int k = 0; k < passed.length; k++) {
            savedOn(-passed[k], calories, weights);
            // Moving the clock back to today makes the gap since the save exactly passed[k] days.
            Phone.shiftDays(0);
            DayData diary = Phone.restart().controller.diary;
            for (int i = 0; i < 7; i++) {
                boolean kept = i + passed[k] < 7;
                assertEquals(kept ? calories[i + passed[k]] : 0, diary.calorieLog[i]);
                // Weight slots with no source take 79500, the last saved weight, and not 0; with
                // 10 days every slot is 79500.
                assertEquals(kept ? weights[i + passed[k]] : 79500, diary.weights[i]);
            }
        }
    }

    @Test
    public void aPhoneDateBeforeTheDiarysShowsTheDateFormAndClosesUnsaved() throws Exception {
        savedOn(0, new int[] { 0, 0, 0, 0, 0, 0, 500000 }, new int[7]);
        byte[] before = Phone.record("Diary");
        // One day before the saved date, so the phone's date is earlier than the diary's.
        Phone.shiftDays(-1);
        Phone phone = Phone.restart();
        assertTrue(phone.text().startsWith("Fecha|La fecha del tel\351fono es anterior"));
        assertEquals(500000, phone.controller.diary.calorieLog[6]);
        phone.press("ok");
        assertTrue(phone.closed());
        // Equal bytes prove that closing from the date form rewrote nothing.
        assertArrayEquals(before, Phone.record("Diary"));
    }

    @Test
    public void minAboveMaxIsRefused() throws Exception {
        Phone phone = Phone.fresh();
        phone.menu(5);
        phone.pick(1);
        // Three fields with min 300 above max 200, which is refused.
        phone.type(new String[] { "300", "200", "250" }).press("ok");
        assertEquals("Dato Inv\341lido|Min es mayor que Max", phone.text());
        // Dismissing the alert returns to the limits form.
        assertEquals("L\355mite Calor\355as", phone.dismiss().getTitle());
    }

    @Test
    public void aMinusOrABadDecimalIsRefused() throws Exception {
        Phone phone = Phone.fresh();
        DayData diary = phone.controller.diary;
        phone.menu(5);
        phone.pick(1);
        phone.type(new String[] { "-100" }).press("ok");
        assertEquals("Dato Inv\341lido|Introduce L\355mites Correctos", phone.text());
        phone.dismiss();
        phone.press("back");
        phone.pick(0);
        phone.type(new String[] { "-80" }).press("ok");
        assertEquals("Dato Inv\341lido|Introduce Dato V\341lido", phone.text());
        phone.dismiss();
        phone.press("back");
        phone.pick(5);
        phone.pick(0);
        phone.pick(0);
        phone.type(new String[] { "1.2.3" }).press("save");
        assertEquals("Dato Inv\341lido|Entroduce Dato V\341lido", phone.text());
        phone.menu(3);
        phone.pick(2);
        phone.type(new String[] { "-30" }).press("ok");
        assertEquals("Dato Inv\341lido|Introduce Dato V\341lido", phone.text());
        phone.menu(6);
        phone.pick(1);
        phone.pick(0);
        phone.type(new String[] { "Aerobic", "0.1.1" }).press("ok");
        assertEquals("Dato Inv\341lido|Introduce Dato V\341lido", phone.text());
        // All four values are 0 on a fresh phone, so a sum of 0 shows that no refused entry was
        // stored.
        assertEquals(0, diary.maxCalories + diary.weights[6] + diary.calorieLog[6] + diary.minutesLog[6]);
        // Exercise index 1 keeps its starting value of 117 after the refused edit.
        assertEquals(117, phone.controller.sportsCatalog.exerciseCalories[1]);
    }

    @Test
    public void onlyTwentyFoodsCanBeEdited() throws Exception {
        Phone phone = Phone.fresh();
        FoodStore foods = phone.controller.foodCatalog;
        // i/10 and i%10 map 0 to 19 onto rows 0 and 1, columns 0 to 9, which gives twenty distinct
        // slots.
        for (int i = 0; i < 20; i++) {
            assertTrue(foods.editFood(i / 10, i % 10, "Comida " + i, 1000 * i));
        }
        // The twenty-first distinct slot, (5,5), is refused and sets errorTitle.
        assertFalse(foods.editFood(5, 5, "Comida 21", 1000));
        assertEquals("Edit Limit", foods.errorTitle);
        // Editing a slot that was already edited, (0,0), is still accepted at the cap.
        assertTrue(foods.editFood(0, 0, "Agua 500ml", 0));

        // The edits survive a restart.
        phone = Phone.restart();
        assertEquals("Agua 500ml", phone.controller.foodCatalog.foodNames[0][0]);
        phone.menu(6);
        phone.pick(0);
        assertEquals("Editar L\355mites", phone.current().getTitle());
    }

    @Test
    public void editarArchivosDatesCrossTheMonthsEnd() throws Exception {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int day = now.get(Calendar.DAY_OF_MONTH);
        // a phone date on the 3rd of a month, a week and more after the diary's first day
        int shift = day <= 19 ? 3 - day : now.getActualMaximum(Calendar.DAY_OF_MONTH) - day + 3;
        // The diary is saved eight days before the phone's date, so the whole week falls after it.
        savedOn(shift - 8, new int[7], new int[7]);
        Phone.shiftDays(shift);
        Phone phone = Phone.restart();
        phone.menu(5);
        phone.pick(5);
        // The list is expected newest first, one line per day going back, as day/month/year
        // without zero padding, each ending ": 0".
        List dates = (List) phone.pick(0);
        assertEquals(7, dates.size());
        Calendar date = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            assertEquals(date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR) + ": 0",
                    dates.getString(i));
            date.add(Calendar.DAY_OF_MONTH, -1);
        }
    }
}
