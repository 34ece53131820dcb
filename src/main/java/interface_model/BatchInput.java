/*
 * Single-method callback receiving a count, type, position, lableType and a float total.
 */
package interface_model;

public interface BatchInput {
    void updateCount(int count, int type, int position, int lableType, float totalCout);
}
