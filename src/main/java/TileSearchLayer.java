/*
 * Extends a TiledLayer to find which tile a rectangle touches. findCell turns the box into the
 * range of cell columns and rows it covers, scans them row by row, and stores the first non-zero
 * cell in hitColumn and hitRow. clearHitCell then empties that stored cell, so it acts on the last
 * findCell call.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class TileSearchLayer extends TiledLayer {
    int hitColumn;
    int hitRow;
    public void clearHitCell () {
        super.setCell(hitColumn, hitRow, 0);
    }
    public TileSearchLayer (int columns, int rows, Image image, int tileWidth, int tileHeight) {
        super(columns, rows, image, tileWidth, tileHeight);
    }
    // Returns the first non-empty cell overlapping the given box and remembers its position
    public int findCell (int boxX, int boxY, int boxWidth, int boxHeight) {
        int cellvalue = 0;
        // The position is reset first, so after a miss hitColumn and hitRow are both 0.
        hitColumn = hitRow = 0;
        int layerX = super.getX();
        int layerY = super.getY();
        int layerX2 = layerX + super.getWidth();
        int layerY2 = layerY + super.getHeight();
        int cellWidth = super.getCellWidth();
        int cellHeight = super.getCellHeight();
        int boxX2 = boxX + boxWidth;
        int boxY2 = boxY + boxHeight;
        // Boxes to the right of or below the layer are not rejected here. Their start index
        // reaches numColumns or numRows, so the loops do not run.
        if (boxX2 <= layerX || boxY2 <= layerY) return cellvalue;
        int numColumns = super.getColumns();
        int numRows = super.getRows();
        int startColumn = (boxX > layerX) ? (boxX - layerX) / cellWidth : 0;
        int startRow = (boxY > layerY) ? (boxY - layerY) / cellHeight : 0;
        // Subtracting 1 keeps a box that ends exactly on a cell edge out of the next cell. With
        // the layer at 0 and cellWidth 16, a box from 10 to 32 gives (31)/16 = 1, not 2.
        int endColumn = (boxX2 >= layerX2) ? numColumns - 1 : (boxX2 - 1 - layerX) / cellWidth;
        int endRow = (boxY2 >= layerY2) ? numRows - 1 : (boxY2 - 1 - layerY) / cellHeight;
        for (int row = startRow; row <= endRow; row++) {
            for (int column = startColumn; column <= endColumn; column++) {
                cellvalue = super.getCell(column, row);
                if (cellvalue != 0) {
                    hitColumn = column;
                    hitRow = row;
                    return cellvalue;
                }
            }
        }
        return cellvalue;
    }
}
