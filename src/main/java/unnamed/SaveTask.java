package unnamed;

/**
 * Salir: saves the catalogues and the diary, then closes the app. A save that
 * fails shows the diary's error instead.
 */
public final class SaveTask extends Thread {
    private MainController controller;
    private DayData diary;

    public SaveTask(MainController controller, DayData diary) {
        this.controller = controller;
        this.diary = diary;
    }

    public final void run() {
        controller.saveAll();

        if (diary.save()) {
            controller.midlet.notifyDestroyed();
        } else {
            controller.showMessage(diary);
        }
    }
}
