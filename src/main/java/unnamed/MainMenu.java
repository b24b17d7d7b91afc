/*
 * Paints the controller's status text on the top row and, while controller.menuShown is set, the
 * nine item names below it with the selected row filled in red. Up and down move the selection
 * with wrap-around, and fire passes it to the controller.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu: the controller's status line and, once the app has started,
 * the nine items with the selected one marked.
 */
public final class MainMenu extends Canvas {
    private static final String[] items = {
        "Actuales", "Consumo", "Deporte", "An\341lisis", "Archivo Personal",
        "Herramientas", "Ayuda", "Aviso", "Salir"
    };

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private MainController controller;

    /**
     * 1-based: item i of the array is selected when selection is i + 1, because row 0 holds the
     * status line.
     */
    public int selection = 1;

    public MainMenu(MainController controller) {
        this.controller = controller;
    }

    public final void updateItems() {
        repaint();
    }

    protected final void paint(Graphics g) {
        int h = font.getHeight() + 2;

        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(font);
        g.setColor(0x00000000);
        g.drawString("" + controller.statusText, 2, 0, Graphics.TOP | Graphics.LEFT);

        if (controller.menuShown) {
            for (int i = 0; i < items.length; i++) {
                if (i + 1 == selection) {
                    g.setColor(0x00CC0033);
                    // Item i fills row i + 1, each row h pixels high, below the status line.
                    g.fillRect(0, h * (i + 1), getWidth(), h);
                    g.setColor(0x00FFFFFF);
                }

                g.drawString(items[i], 4, h * (i + 1) + 1, Graphics.TOP | Graphics.LEFT);
                // Resets the colour after a highlighted item so the items after it draw in black.
                g.setColor(0x00000000);
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        if (action == UP) {
            // Wraps around: up from 1 goes to 9, and down from 9 goes back to 1.
            selection = selection == 1 ? items.length : selection - 1;
        } else if (action == DOWN) {
            selection = selection == items.length ? 1 : selection + 1;
        } else if (action == FIRE) {
            controller.handleMainSelection();
        }

        repaint();
    }
}
