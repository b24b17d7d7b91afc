package unnamed;

/**
 * What loads or stores data in RMS: after a failure it gives the title and message to show.
 */
public interface Loader {
    String getErrorTitle();

    String getErrorMessage();
}
