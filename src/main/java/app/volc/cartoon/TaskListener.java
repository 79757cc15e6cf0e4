package app.volc.cartoon;

/** Result of a VolcImageTask: the image (Base64) on success, or error(). */
public interface TaskListener {
    void onSuccess(String result);

    /**
     * Carries no cause, so the listener cannot tell one failure from another.
     */
    void error();
}
