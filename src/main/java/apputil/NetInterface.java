package apputil;

import org.json.JSONObject;

/**
 * NetHandler 的回调: removeProgress 每次返回都先调用，setParam 只在成功时传入 getJson() 的数据。
 */
public interface NetInterface {
    void setParam(JSONObject json);

    void removeProgress();
}
