package com.model.bean;

/**
 * One page in the detail screen's selection list: its path, whether it is chosen and whether the
 * check mark is shown.
 */
public class SelectablePhoto {
    private String path;
    private boolean choose;
    /**
     * This flag only decides whether the mark is drawn; choose keeps its state even while the mark
     * is hidden.
     */
    private boolean showChoose;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public boolean isChoose() { return choose; }
    public void setChoose(boolean choose) { this.choose = choose; }
    public boolean isShowChoose() { return showChoose; }
    public void setShowChoose(boolean showChoose) { this.showChoose = showChoose; }
}
