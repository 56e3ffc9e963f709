/*
 * Mutable x and y coordinate pair; both fields start at zero.
 */
package app.barcode;

public class Position {

    public int xPos;

    public int yPos;

}
