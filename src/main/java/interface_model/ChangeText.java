/*
 * Callback pair: one method takes an id plus a text, the other a string array.
 */
package interface_model;

public interface ChangeText {
    void leftText(String queryId, String left_queryDate);

    void setText(String[] params);
}
