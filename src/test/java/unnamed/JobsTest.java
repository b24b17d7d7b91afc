/*
 * Runs the application through Phone in a headless MicroEmulator and checks one menu job per test,
 * by the screens' text and the diary's fields. Restarts show what was saved. Each test begins on
 * empty record stores, and diary is the running DayData, so a test can set logs and limits
 * directly before it opens a screen. Values are checked in the diary's units: thousandths of a
 * kcal for calories, grams for weight, and hundredths for burned calories, minutes and distance.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletAccess;

/** One test a job, through the running MIDlet. */
public class JobsTest {
    private Phone phone;
    private DayData diary;

    @Before
    public void start() throws Exception {
        // Sets a zero-offset default time zone before the fresh start, so every test starts on the
        // same day unless it shifts the date itself.
        Phone.shiftDays(0);
        phone = Phone.fresh();
        diary = phone.controller.diary;
    }

    @After
    public void clock() {
        // Passing null makes TimeZone return to the zone the VM started with, which undoes any
        // shiftDays a test made.
        TimeZone.setDefault(null);
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Builds day/month/year without leading zeros, the form the lists show. MONTH is 0-based,
        // hence the + 1.
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    @Test
    public void startShowsIntroOnFirstRunThenMainMenu() throws Exception {
        // A first run shows the intro, and its ok leads to the personal file. Closing with item 9
        // must save enough that the next start goes straight to the main menu.
        assertEquals("Comenzando", phone.current().getTitle());
        assertEquals("Archivo Personal", phone.press("ok").getTitle());
        phone.menu(9);
        assertTrue(phone.closed());
        assertTrue(Phone.restart().current() instanceof MainMenu);
    }

    private void fillToday() {
        // Fills today's slot in the diary's units: 1250 kcal, 80 kg 500 g, 300.25 kcal burned, 45
        // minutes and 2500 m, as the Actuales text spells out.
        diary.calorieLog[6] = 1250000;
        diary.weights[6] = 80500;
        diary.burnedLog[6] = 30025;
        diary.minutesLog[6] = 4500;
        diary.distanceLog[6] = 250000;
    }

    @Test
    public void actualesShowsTodaysTotals() throws Exception {
        fillToday();
        phone.menu(1);
        assertEquals("Actuales|Totales Actuales:\nCalor\355as: 1250 kcal\nPeso: 80kg 500g\nCalor\355as Quemadas: 300.25 kcal\n"
                + "Minutos Deporte: 45 mins\nDistancia: 2500 m|", phone.text());
    }

    @Test
    public void consumoFromCatalogueAddsCaloriesAndWarnsOverMax() throws Exception {
        phone.menu(2);
        phone.pick(1);
        phone.pick(3);
        assertEquals("Consumo|1|Cerveza 200ml\n|Calor\355as (kcal): 60\n|", phone.text());
        // Two portions of a 60 kcal food: 60000 × 200 / 100 = 120000 thousandths.
        phone.type(new String[] { "2" }).press("ok");
        assertEquals("Consumo|Consumido:\nCals: 120", phone.text());
        assertEquals(120000, diary.calorieLog[6]);

        // Sets a 150 kcal max in hundredths. One more portion brings the total to 180000; its
        // 18000 hundredths pass 15000, so with the alert on the warning shows, and the calories
        // are still kept.
        diary.setMaxCalories(15000);
        diary.setCalorieAlert(true);
        phone.dismiss();
        phone.pick(3);
        phone.press("ok");
        assertEquals("L\355mite M\341ximo|Excedido Max L\355mite Cals.", phone.text());
        assertEquals(180000, diary.calorieLog[6]);
    }

    @Test
    public void consumoTypedCaloriesGoToToday() throws Exception {
        phone.menu(2);
        assertEquals("\277Cu\341ntas?", phone.pick(0).getTitle());
        phone.type(new String[] { "500" }).press("ok");
        assertEquals("Guardar|Valores Guardados", phone.text());
        assertEquals(500000, diary.calorieLog[6]);

        phone.dismiss();
        phone.pick(0);
        // An empty entry is refused with an alert and leaves the total at 500000.
        phone.type(new String[] { "" }).press("ok");
        assertEquals("Dato Inv\341lido|Introduce Dato V\341lido", phone.text());
        assertEquals(500000, diary.calorieLog[6]);
    }

    @Test
    public void deporteFromListBurnsByRateAndWeight() throws Exception {
        phone.menu(3);
        phone.pick(1);
        // 26325 equals 117 × 30 × 75 / 10, and the second entry's 28080 equals 117 × 30 × 80 / 10
        // once the weight is 80 kg. The two entries differ only in the kilograms.
        phone.type(new String[] { "30" }).press("ok");
        assertEquals("Deporte|\nCals Quemadas (kcal): 263.250", phone.text());
        assertEquals(26325, diary.burnedLog[6]);
        assertEquals(3000, diary.minutesLog[6]);

        diary.setWeight(80000);
        phone.dismiss();
        phone.pick(1);
        phone.type(new String[] { "30" }).press("ok");
        assertEquals(26325 + 28080, diary.burnedLog[6]);
    }

    @Test
    public void deporteTypedValuesGoToTodayWithMaxWarnings() throws Exception {
        // Sets a 100 kcal max burned and a 5000 m max distance, in hundredths. The typed 200 kcal
        // (20000) passes its max and warns, while 3000 m (300000) stays under 500000, so only the
        // burned warning appears.
        diary.maxBurned = 10000;
        diary.burnAlert = true;
        diary.maxDistance = 500000;
        diary.distAlert = true;
        phone.menu(3);
        phone.pick(0);
        phone.type(new String[] { "200", "45", "3000" }).press("ok");
        assertEquals("Deporte|Excedido Max Diario de Cals Quemadas.\nCals Quemadas (kcal): 200\nDeporte (mins): 45\nDistancia (m): 3000",
                phone.text());
        assertEquals(20000, diary.burnedLog[6]);
        assertEquals(4500, diary.minutesLog[6]);
        assertEquals(300000, diary.distanceLog[6]);
    }

    @Test
    public void graficosDrawTodaysBarAndIdealLine() throws Exception {
        diary.weights[6] = 80000;
        diary.setIdealWeight(70000);
        diary.calorieLog[6] = 1500000;
        diary.setIdealCalories(200000);
        diary.burnedLog[6] = diary.minutesLog[6] = diary.distanceLog[6] = 30000;
        diary.idealBurned = diary.idealMinutes = diary.idealDistance = 50000;
        phone.menu(4);
        phone.pick(0);
        // The chartSelection value expected after each of the five picks, in list order.
        int[] charts = { 5, 1, 6, 7, 8 };
        for (int i = 0; i < charts.length; i++) {
            ChartCanvas chart = (ChartCanvas) phone.pick(i);
            assertEquals(charts[i], diary.chartSelection);
            Image image = Image.createImage(chart.getWidth(), chart.getHeight());
            chart.paint(image.getGraphics());
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            int ideal = -1, bar = -1;
            for (int p = 0; p < pixels.length; p++) {
                // The first row with a pixel in the highlight colour is taken as the ideal line.
                if ((pixels[p] & 0xFFFFFF) == 0xCC0033 && ideal < 0) {
                    ideal = p / image.getWidth();
                }
                // The column width × 7 / 8 − 1 is searched for today's bar; its first black pixel
                // gives the bar's top row. Both rows must lie below row 0.
                if ((pixels[p] & 0xFFFFFF) == 0 && p % image.getWidth() == chart.getWidth() * 7 / 8 - 2 + 1 && bar < 0) {
                    bar = p / image.getWidth();
                }
            }
            assertTrue("ideal line of chart " + charts[i], ideal > 0);
            assertTrue("today's bar of chart " + charts[i], bar > 0);
            assertEquals("Gr\341ficos", phone.press("back").getTitle());
        }
    }

    @Test
    public void archivosListTheFiveLogsByDate() throws Exception {
        fillToday();
        phone.menu(4);
        phone.pick(1);
        // The weight line gives kg and g, the others give their units, and each list ends with the
        // end-of-file line.
        String[] lines = { "Peso|" + today() + ": 80kg 500g\n|\nFin de Archivo.|", "Calor\355as|" + today() + ": 1250 kcal\n\nFin de Archivo.|",
            "Calor\355as Quemadas|" + today() + ": 300.25 kcal\n\nFin de Archivo.|", "Deporte Mins|" + today() + ": 45 mins\n\nFin de Archivo.|",
            "Distancia|" + today() + ": 2500 m\n\nFin de Archivo.|" };
        for (int i = 0; i < lines.length; i++) {
            phone.pick(i);
            assertEquals(lines[i], phone.text());
            assertEquals("Archivos", phone.press("back").getTitle());
        }
    }

    @Test
    public void editarPesoSetsCurrentAndIdealWeight() throws Exception {
        phone.menu(5);
        phone.pick(0);
        // The fields are kg, g, ideal kg and ideal g in that order, so 80 and 500 give 80500 g,
        // and 70 and 0 give 70000 g.
        phone.type(new String[] { "80", "500", "70", "0" }).press("ok");
        assertEquals("Guardar|Peso Guardado", phone.text());
        assertEquals(80500, diary.weights[6]);
        assertEquals(70000, diary.idealWeight);

        phone.dismiss();
        phone.pick(0);
        assertEquals("Peso|Peso Actual:|80|500|Peso Ideal:|70|0|", phone.text());
        // Only the kg field is retyped. The g field still holds 500, giving 79500, and the restart
        // shows both weights were stored.
        phone.type(new String[] { "79" }).press("ok");
        assertEquals(79500, diary.weights[6]);
        DayData again = Phone.restart().controller.diary;
        assertEquals(79500, again.weights[6]);
        assertEquals(70000, again.idealWeight);
    }

    @Test
    public void limitesSetMinMaxIdealAndAlert() throws Exception {
        phone.menu(5);
        int[][] expected = new int[4][];
        for (int form = 1; form <= 4; form++) {
            phone.pick(form);
            // The fields are min, max and ideal in that order: for form 1, the strings 101, 201
            // and 151 become min 10100, max 20100 and ideal 15100 in hundredths, as expected is
            // built. Item 4 is the alert choice, and selecting its first entry turns the alert on.
            phone.type(new String[] { "10" + form, "20" + form, "15" + form });
            ((ChoiceGroup) ((Form) phone.current()).get(4)).setSelectedIndex(0, true);
            phone.press("ok");
            assertEquals("Guardar|Valores Guardados", phone.text());
            expected[form - 1] = new int[] { (200 + form) * 100, (100 + form) * 100, (150 + form) * 100 };
            phone.dismiss();
        }
        assertLimits(expected, diary);
        // The limits must survive a restart, which shows they went into the saved record.
        assertLimits(expected, Phone.restart().controller.diary);
    }

    private static void assertLimits(int[][] expected, DayData diary) {
        assertArrayEquals(expected[0], new int[] { diary.maxCalories, diary.minCalories, diary.idealCalories });
        assertArrayEquals(expected[1], new int[] { diary.maxBurned, diary.minBurned, diary.idealBurned });
        assertArrayEquals(expected[2], new int[] { diary.maxMinutes, diary.minMinutes, diary.idealMinutes });
        assertArrayEquals(expected[3], new int[] { diary.maxDistance, diary.minDistance, diary.idealDistance });
        assertTrue(diary.calAlert && diary.burnAlert && diary.minsAlert && diary.distAlert);
    }

    @Test
    public void editarArchivosChangesOneDaysEntry() throws Exception {
        phone.menu(5);
        phone.pick(5);
        int[][] logs = { diary.calorieLog, diary.burnedLog, diary.minutesLog, diary.distanceLog };
        for (int i = 0; i < logs.length; i++) {
            // Each log's edit list shows only today with 0, since a fresh diary has no earlier
            // days.
            assertEquals("Seleccione Archivo|" + today() + ": 0|", phone.pick(i) == null ? "" : phone.text());
            assertEquals("Editar " + today(), phone.pick(0).getTitle());
            phone.type(new String[] { "75" }).press("save");
            assertEquals("Guardar|Valores Guardados", phone.text());
            // 75 kcal is stored as 75000 thousandths; burned, minutes and distance are in
            // hundredths, giving 7500.
            assertEquals(i == 0 ? 75000 : 7500, logs[i][6]);
            assertEquals("Editar Archivos", phone.dismiss().getTitle());
        }
        assertEquals(7500, Phone.restart().controller.diary.distanceLog[6]);
    }

    @Test
    public void editarComidasRenamesAndRevaluesAFoodKeptInStorage() throws Exception {
        phone.menu(6);
        assertEquals("Editar", phone.pick(0).getTitle());
        phone.pick(0);
        phone.pick(3);
        assertEquals("Editar|Cerveza 200ml|60|", phone.text());
        // The value 25.5 kcal is kept as 25500 thousandths.
        phone.type(new String[] { "Cerveza sin alcohol", "25.5" }).press("ok");
        assertEquals("Guardar|Comida Guardada", phone.text());

        FoodStore foods = Phone.restart().controller.foodCatalog;
        assertEquals("Cerveza sin alcohol", foods.foodNames[0][3]);
        assertEquals(25500, foods.foodValues[0][3]);
    }

    @Test
    public void editarDeportesRenamesAndReratesASportKeptInStorage() throws Exception {
        phone.menu(6);
        phone.pick(1);
        assertEquals("Editar|Aerobic, alto impacto|0.117|", phone.pick(0) == null ? "" : phone.text());
        // The rate 0.09 is kept as 90 thousandths. After the edit, the TrackingExercises store
        // must still hold a single record.
        phone.type(new String[] { "Aerobic suave", "0.09" }).press("ok");
        assertEquals("Guardar|Deporte Guardado", phone.text());

        ExerciseStore sports = Phone.restart().controller.sportsCatalog;
        assertEquals("Aerobic suave", sports.exerciseNames[1]);
        assertEquals(90, sports.exerciseCalories[1]);
        RecordStore tracking = RecordStore.openRecordStore("TrackingExercises", false);
        assertEquals(1, tracking.getNumRecords());
        tracking.closeRecordStore();
    }

    @Test
    public void porDefectoBringsBackFoodsAndSports() throws Exception {
        final FoodStore foods = phone.controller.foodCatalog;
        final ExerciseStore sports = phone.controller.sportsCatalog;
        // Edits the catalogues directly so the restore has something to undo.
        assertTrue(foods.editFood(0, 3, "Cerveza sin alcohol", 25500));
        assertTrue(sports.saveExercise(1, "Aerobic suave", 90));
        phone.menu(6);
        phone.pick(2);
        phone.press("ok");
        assertEquals("Por Defecto|Establecidos Valores Originales de Comidas y Deporte", phone.text());
        // The defaults load again on the app's own threads, so the test waits for the food name
        // and for sports loading to finish.
        Phone.until(() -> "Cerveza 200ml".equals(foods.foodNames[0][3]) && !sports.loading);
        assertEquals("Aerobic, alto impacto", sports.exerciseNames[1]);

        Phone again = Phone.restart();
        assertEquals("Cerveza 200ml", again.controller.foodCatalog.foodNames[0][3]);
        assertEquals(117, again.controller.sportsCatalog.exerciseCalories[1]);
    }

    @Test
    public void limpiarTotalesZeroesToday() throws Exception {
        diary.calorieLog[6] = diary.burnedLog[6] = diary.minutesLog[6] = diary.distanceLog[6] = 1000;
        // Yesterday's slot must survive, because only index 6 of the four totals is zeroed.
        diary.calorieLog[5] = 2000;
        phone.menu(6);
        phone.pick(3);
        phone.press("ok");
        assertEquals("Limpiar Totales|Totales Actuales a Cero", phone.text());
        assertEquals(0, diary.calorieLog[6] + diary.burnedLog[6] + diary.minutesLog[6] + diary.distanceLog[6]);
        assertEquals(2000, diary.calorieLog[5]);
    }

    @Test
    public void ayudaAndAvisoShowTheirTexts() throws Exception {
        phone.menu(7);
        phone.pick(0);
        // Help items 0 to 3 each open a text and return to the Ayuda list; main menu item 8 shows
        // the notice, and back leads to the main menu.
        assertTrue(phone.text().startsWith("Acerca|Dieta Ejemplo 3-0-8"));
        assertEquals("Ayuda", phone.dismiss().getTitle());
        phone.pick(1);
        assertTrue(phone.text().startsWith("Comenzando|Comenzar con Dieta Ejemplo"));
        assertEquals("Ayuda", phone.press("back").getTitle());
        phone.pick(2);
        assertTrue(phone.text().startsWith("Extras|Selecciona 'Limpiar Totales'"));
        assertEquals("Ayuda", phone.press("back").getTitle());
        phone.pick(3);
        assertTrue(phone.text().startsWith("Soporte|Para obtener soporte"));
        assertEquals("Ayuda", phone.press("back").getTitle());
        phone.menu(8);
        assertTrue(phone.text().startsWith("Aviso|El sistema no es un dispositivo m\351dico."));
        assertTrue(phone.press("back") instanceof MainMenu);
    }

    @Test
    public void salirSavesAllAndClosesAndPauseKeepsTheScreen() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        phone.menu(5);
        // A pause and a resume must bring back the same screen.
        access.pauseApp();
        access.startApp();
        assertEquals("Archivo Personal", phone.current().getTitle());

        diary.calorieLog[6] = 500000;
        diary.setIdealWeight(70000);
        // The exit command shows its saving status and closes the app. The restart then finds
        // today's calories and the ideal weight in storage.
        phone.controller.commandAction(Phone.command("exit"), phone.current());
        assertEquals("Guardando Datos...", phone.controller.statusText);
        assertTrue(phone.closed());

        DayData again = Phone.restart().controller.diary;
        assertEquals(500000, again.calorieLog[6]);
        assertEquals(70000, again.idealWeight);
    }

    @Test
    public void newDayMovesYesterdayBack() throws Exception {
        // Runs the first session one day back and closes with Salir, so the diary is saved with
        // that day as lastDay.
        Phone.shiftDays(-1);
        String yesterday = today();
        phone = Phone.fresh();
        phone.controller.diary.calorieLog[6] = 500000;
        phone.controller.diary.weights[6] = 80000;
        phone.menu(9);
        assertTrue(phone.closed());
        Phone.shiftDays(0);
        // The restart at today's date finds one day passed. Yesterday's 500000 moves to slot 5 and
        // is listed second as 500 kcal, today's calories start at 0, and the 80000 g weight
        // carries into slot 6.
        Phone next = Phone.restart();
        next.menu(4);
        next.pick(1);
        next.pick(1);
        assertEquals("Calor\355as|" + today() + ": 0 kcal\n" + yesterday + ": 500 kcal\n\nFin de Archivo.|", next.text());
        assertEquals(80000, next.controller.diary.weights[6]);
    }
}
