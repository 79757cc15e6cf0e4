package com.badsmm.yybbb;

/**
 * One gallery image in the translation picker: its path and whether it is chosen.
 */
public class TranslationPhotoItem {
    private String path;
    /**
     * Starts false, so a new item is unchosen until setChoose(true).
     */
    private boolean isChoose;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }
}
