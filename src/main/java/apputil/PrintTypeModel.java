/*
 * Declares the two receipt print operations, each taking JSON order data.
 */
package apputil;

import org.json.JSONObject;

public interface PrintTypeModel {
    public boolean calbeViaAndPeisongPrint(JSONObject extrasjson);
    public boolean saleOutPrint(JSONObject extrasjson);
}
