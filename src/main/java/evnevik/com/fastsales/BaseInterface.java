/*
 * Callback pair that BaseHandler invokes for message codes 0 and 1.
 */
package evnevik.com.fastsales;

public interface BaseInterface {
    void updateUi();
    void finishUi();
}
