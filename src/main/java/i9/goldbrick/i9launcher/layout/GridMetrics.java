/*
 * Holds the size values of a launcher page grid (page, cell, icon and label sizes and padding),
 * set and read through accessors. Nothing here derives one value from another; callers fill the
 * fields, and the only logic is getPadding choosing by orientation and getEdgeWidth returning a
 * constant.
 */
package i9.goldbrick.i9launcher.layout;

public class GridMetrics {

    /**
     * Filled by callers through setPageWidth and setPageHeight; cell sizes are set separately and
     * not computed from these.
     */
    private int pageWidth;

    private int pageHeight;

    private int cellWidth;

    private int cellHeight;

    private int iconWidth;

    private int iconHeight;

    private int labelWidth;

    private int labelHeight;

    /**
     * Returned by getPadding only when the caller passes false for landscape.
     */
    private int padding;

    public int getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(int labelHeight) {
        this.labelHeight = labelHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageWidth(int width) {
        this.pageWidth = width;
    }

    public void setPageHeight(int height) {
        this.pageHeight = height;
    }
    
    public int getPadding(boolean isLandscape){
        // The padding applies only in portrait; landscape always gets 0.
        return isLandscape ? 0 : padding;
    }

    public void setPadding(int padding){
        this.padding = padding;
    }

    public int getEdgeWidth(boolean folderMode){
        // Home and folder pages both get 25.
        return 25;
    }

}
