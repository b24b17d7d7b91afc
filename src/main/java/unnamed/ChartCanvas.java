/*
 * Draws a seven-day bar chart of one series from the shared DayData model, chosen by
 * model.chartSelection, with weekday labels that end at today and a horizontal goal line. Each
 * paint call re-reads the model and copies the chosen log into a local array. It then scales the
 * values by a divider computed from the largest value and the drawable height. Finally it draws a
 * title band at the top, a baseline above the label band at the bottom, one four-pixel bar per
 * day, and the goal line with its label. Chart types other than 1, 5, 6, 7 and 8 leave every bar
 * at zero and the goal at 0.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChartCanvas extends Canvas {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is the Sunday entry and 6 the Saturday
     * entry.
     */
    private static final String[] dayLabels = {
        "D", "L", "M", "Mi", "J", "V", "S"
    };

    private DayData model = null;
    private Display display = null;

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private int chartType = 0;

    private static int colorBackground = 0x00FFFFFF;
    private static int colorBar = 0x00000000;
    private static int colorIdeal = 0x00CC0033;
    private static int colorText = 0x00000000;

    private static int colorGrid = 0x00333333;

    private boolean imperialUnits;

    /**
     * Per-day split of the weight, refilled by the weight chart on each paint. In imperial mode,
     * weights/454 gives whole pounds, split into stones and leftover pounds: 70000 gives 154
     * pounds, which is 11 stones and 0 pounds. In metric mode the arrays hold kilograms and the
     * gram remainder, so 70000 gives 70 and 0.
     */
    private int[] stones = { 0, 0, 0, 0, 0, 0, 0 };
    private int[] pounds = { 0, 0, 0, 0, 0, 0, 0 };

    private String title;

    /**
     * Constructor. Takes the data to chart and the display from the controller.
     */
    public ChartCanvas(DayData model, MainController controller) {
        this.model = model;
        this.display = controller.display;
    }

    public final void paint(Graphics g) {
        // Read on every paint, so a new selection in the model shows on the next repaint.
        chartType = model.chartSelection;
        int[] data = { 0, 0, 0, 0, 0, 0, 0 };
        String[] xAxisLabels = new String[7];

        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Fills the labels right to left, so slot 6 is today and earlier slots step back a day,
        // wrapping from -1 to 6. On a Tuesday, DAY_OF_WEEK is 3, so day starts at 2 and slots 6,
        // 5, 4 and 3 get "M", "L", "D" and "S".
        for (int i = xAxisLabels.length - 1; i >= 0; i--) {
            if (day < 0) {
                day = 6;
            }

            xAxisLabels[i] = dayLabels[day];

            day--;
        }

        int goal = 0;
        boolean goalDefined = true;

        int w = getWidth();
        int h = getHeight();

        imperialUnits = model.imperialUnits;

        if (chartType == 1) {
            title = "Calorías: Diario";

            for (int i = 0; i < 7; i++) {
                // The calorie log is plotted at one tenth of its stored value.
                data[i] = model.calorieLog[i] / 10;
            }
            goal = model.idealCalories;
        } else if (chartType == 6) {
            title = "Calorías Quemadas: Diario";

            for (int i = 0; i < 7; i++) {
                data[i] = model.burnedLog[i];
            }

            goal = model.idealBurned;

            System.out.println("Target: " + goal);
        } else if (chartType == 7) {
            title = "Minutos Deporte: Diario";

            for (int i = 0; i < 7; i++) {
                data[i] = model.minutesLog[i];
            }

            goal = model.idealMinutes;
        } else if (chartType == 8) {
            title = "Distancia: Diario";

            for (int i = 0; i < 7; i++) {
                data[i] = model.distanceLog[i];
            }

            goal = model.idealDistance;
        } else if (chartType == 5) {
            title = "Peso: Diario";

            if (imperialUnits) {
                for (int i = 0; i < 7; i++) {
                    int pounds = model.weights[i] / 454;
                    this.stones[i] = pounds / 14;
                    this.pounds[i] = pounds % 14;
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    this.stones[i] = model.weights[i] / 1000;
                    this.pounds[i] = model.weights[i] % 1000;
                }
            }

            goal = model.idealWeight;

            for (int i = 0; i < 7; i++) {
                data[i] = model.weights[i];
            }
        }

        // Clear background
        g.setColor(colorBackground);
        g.fillRect(0, 0, w, h);

        // Find width of each column in chart
        int barWidth = w / (data.length + 1);

        // Starting max at the goal keeps the goal line inside the scale. Min starts at 0, so only
        // negative values lower it.
        int max = goal;
        int min = 0;

        // Find min/max
        for (int i = 0; i < data.length; i++) {
            if (data[i] > max) {
                max = data[i];
            } else if (data[i] < min) {
                min = data[i];
            }
        }

        // Value units per pixel over the height left after the title band and the label band. With
        // h = 160 and a font height of 13, 132 pixels remain; a max of 2500 gives 2500 / 132 = 18.
        // A 2500 bar is then 138 pixels tall and is clipped further down. A range smaller than the
        // height gives 0, which is forced to 1.
        int divider = (max - min) / (h - ((font.getHeight() + 1) * 2));

        if (divider == 0) {
            divider = 1;
        }

        // Now draw chart
        g.setFont(font);
        g.setColor(colorGrid);
        g.drawLine(0, font.getHeight() + 1, w, font.getHeight() + 1);
        g.drawString("" + title, 5, 0, Graphics.TOP | Graphics.LEFT);

        // With a negative minimum, the zero level is raised by min/divider and drawn dotted: a
        // two-pixel segment every four pixels.
        if (min == 0) {
            g.drawLine(0, h - 1 - font.getHeight() - 1, w, h - 1 - font.getHeight() - 1);
        } else {
            for (int i = 0; i < w; i += 4) {
                g.drawLine(i, (h - 1) + (min / divider) - font.getHeight() - 1, i + 1,
                        (h - 1) + (min / divider) - font.getHeight() - 1);
            }
        }

        if (min != 0) {
            g.drawLine(0, h - 1 - font.getHeight() - 1, w, h - 1 - font.getHeight() - 1);
            g.drawString("" + (min / 100), 5, h - 1 - 1 - font.getHeight() - 1,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        for (int i = 0; i < 7; i++) {
            if (display.isColor()) {
                g.setColor(colorText);
            } else {
                g.setColor(colorText);
            }

            // Bar i sits at barWidth*(i+1)-2, with barWidth = w/8, so the first column stays
            // empty. With w = 128, the bars start at x = 14, 30, … 110.
            int x = ((barWidth * i) - 2) + barWidth;

            if (x < 0) {
                x = 0;
                g.drawString(xAxisLabels[i], 0, h, Graphics.BOTTOM | Graphics.LEFT);
            } else if (x > (w - 4)) {
                x = w - 4;
                g.drawString(xAxisLabels[i], w, h, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawString(xAxisLabels[i], x, h, Graphics.BOTTOM | Graphics.LEFT);
            }

            g.setColor(colorGrid);
            g.drawLine(x + 1, h - 2 - font.getHeight() - 1, x + 1,
                    h - font.getHeight() - 1);

            // A bar that would reach into the title band is cut to the full plot height and starts
            // just below the band.
            int y = h - (data[i] / divider) - font.getHeight() - 1;
            int barHeight = data[i] / divider;

            if (y < font.getHeight() + 1) {
                barHeight = h - (font.getHeight() + 1) - font.getHeight() - 1;
                y = font.getHeight() + 1;
            }

            // Check goal
            if (goal == 0) {
                goalDefined = false;
                goal = max;
            }

            int goalY = h - (goal / divider) - font.getHeight() - 1;

            if (goalY < font.getHeight() + 1) {
                goalY = font.getHeight() + 1;
            }

            g.setColor(colorBar);
            g.fillRect(x, y, 4, barHeight);

            // The goal line and its label are redrawn on each of the seven passes.
            if (goal != 0) {
                g.setColor(colorIdeal);
                g.drawLine(0, goalY, w, goalY);

                StringBuffer goalString = new StringBuffer(25);

                // The weight goal is shown as kilograms and grams, so 65500 reads "65kg 500g".
                // Other charts show the goal divided by 100.
                if (chartType == 5) {
                    if (goalDefined) {
                        goalString.append("Ideal: ");
                    }

                    goalString.append((goal / 1000) + "kg " + (goal % 1000) + "g");
                } else {
                    if (goalDefined) {
                        goalString.append("Ideal: " + (goal / 100));
                    } else {
                        goalString.append("" + (goal / 100));
                    }
                }

                g.drawString(goalString.toString(), w - 1, goalY + 1,
                        Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
}
