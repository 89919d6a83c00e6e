/*
 * Immutable triple of lines, columns and layers, printed as "(lines,columns,layers)", for example
 * "(32,32,1)".
 */
package garmelia.datastructures;

public class Dimensions {
    private int lines = 32;
    private int columns = 32;
    private int layers = 1;

    public Dimensions(int lines, int columns, int layers) {
        this.lines = lines;
        this.columns = columns;
        this.layers = layers;
    }

    public int getLines() {
        return lines;
    }

    public int getLayers() {
        return layers;
    }

    public int getColumns() {
        return columns;
    }

    @Override
    public String toString() {
        return "("+getLines()+","+getColumns()+","+getLayers()+")";
    }

}
