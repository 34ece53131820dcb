// Stand-in for the app's REST backend (DataSnap-style JSON over HTTP), which can't be had here.
// Serves every method the client calls from an in-memory copy of data.json, on 127.0.0.1 only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    static final String WS = "/datasnap/rest/ws/", APK = "/download/fastsales.apk", ZERO = "/Date(0000000000000+0800)/";
    static final String[] PAYS = {"cCash", "cTransfer", "cCredit", "cPos", "cWeiXin", "cAlipay", "cMPoint"};
    static final String[] TOTALS = {"Cash", "Pos", "Transfer", "WeiXin", "Alipay", "Credit"};
    static final Map<Integer, String> PAYKEY = Map.of(0, "cCash", 1, "cTransfer", 4, "cPos", 6, "cWeiXin", 7, "cAlipay");
    static final TimeZone TZ = TimeZone.getTimeZone("GMT+8");
    // Empty reply of each method: a failure sends it with strMsg, a success fills it in.
    static final String TPL;
    static {
        String p = "'iPageCount':0,'iRowCount':0,", g = "{" + p + "'jsonGds':[]}", l = "{" + p + "'jsonOrders':[]}",
            dt = "{'jsonOrderHead':{},'jsonOrderDetail':[]}", sale = "{'strSaleId':'','strRGoodsId':'','strPayId':'','strRPayId':''}",
            ho = "", dp = "{'strDeployId':''}", ds = "{'strDistributeId':''}";
        for (String t : TOTALS) ho += ",'c" + t + "Total':0,'cR" + t + "Total':0";
        TPL = ("{'gethostinfo':{'strHost':'','iPort':'','iHttpPort':'','strURL':''},"
            + "'EmpLogin':{'strCompToken':'','jsonLoginUser':{'cNo':'','cName':'','cDepNo':'','cRoleNo':'','cValidity':0,'cLogicCode':'','cSRVTime':'" + ZERO + "'}},"
            + "'UpdateLoginPwd':{},'CheckPrivilege':{'cAuth':'false'},'GetDepList':{'jsonDeps':[]},'GetDepotList':{'jsonDepots':[]},"
            + "'GetEmplList':{'jsonEmpls':[]},'GetShipingList':{" + p + "'jsonShips':[]},'GetParam':{'cValue':''},'GetParamEx':{'jsonValue':[]},"
            + "'Handover':{" + ho.substring(1) + "},'GetCustList':{" + p + "'jsonCusts':[]},'GetCustDetail':{'cLinkTel':'','cAddr':''},"
            + "'GetCustAccounts':{'cRMoney':0,'cMPoint':0},'AddCust':{'strId':''},'AddReceipts':{'strId':''},"
            + "'GetGdsList':" + g + ",'GetGdsListSingle':" + g + ",'GetGdsListEx':" + g + ",'GetGdsListExSingle':" + g + ",'GetGdsCountList':" + g + ","
            + "'GetGdsStyleList':{'jsonGdsStyle':[]},'GetGdsCount':{'jsonGds':[]},'GetGoodsDetail':{'jsonGoodsDetail':{}},'AddGoods':{},"
            + "'AddCustSale':" + sale + ",'AddCustSaleEx':" + sale + ",'GetSaleList':" + l + ",'GetCustSale':{'jsonOrderHead':{},'jsonOrderDetail':[],'jsonPay':{}},"
            + "'AddOutDepot':{'strOutDepotId':'','strDelinquentId':''},'PrintShipingLabel':{},'AddRInDepot':{'strRInDepotId':'','strRPayId':''},"
            + "'AddROutDepot':{'jsonOrderIds':[]},'AddInDepot':{'strInDepotId':''},"
            + "'GetDeployApplyList':" + l + ",'GetDeployOutList':" + l + ",'GetDistributeApplyList':" + l + ",'GetDistributeOutList':" + l + ","
            + "'GetDeployApply':" + dt + ",'GetDeployOut':" + dt + ",'GetDistributeApply':" + dt + ",'GetDistributeOut':" + dt + ","
            + "'AddDeployApply':" + dp + ",'AddDeployOut':" + dp + ",'AddDeployIn':" + dp + ","
            + "'AddDistributeApply':" + ds + ",'AddDistributeOut':" + ds + ",'AddDistributeIn':" + ds + ","
            + "'GetInventoryTask':{'jsonOrderHead':{},'jsonOrderDetail':[]," + p.substring(0, p.length() - 1) + "},'AddInventoryGds':{},"
            + "'AddStockAdju':{'strStockAdjuId':''},'AddPrintTask':{'jsonTaskIds':[]},'AddLabelPrint':{'strLTaskId':'','strPTaskId':''},"
            + "'GetAppVersion':{'iVersionCode':0,'strVersionName':'','strNote':'','strFileUrl':''}}").replace('\'', '"');
    }

    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    private final HttpServer http;
    private final JSONObject d;
    private final Map<String, JSONObject> sessions = new HashMap<>(), stock = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> orders = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>(), handovers = new HashMap<>();
    private final List<JSONObject> tasks = new ArrayList<>();
    private int serial;
    private JSONObject user;

    private StubServer(int port) throws Exception {
        String path = System.getProperty("stubserver.data", "stubs/server/data.json");
        d = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        JSONArray st = d.getJSONArray("stock");
        for (int i = 0; i < st.length(); i++) {
            JSONObject r = st.getJSONObject(i);
            r.put("cPreSale", r.optDouble("cPreSale", 0));
            stock.put(r.getString("cGNo") + "|" + r.optString("cStyleNo") + "|" + r.getString("cDepotNo"), r);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 2810);
        System.out.println("stub server at http://127.0.0.1:" + s.port() + WS);
        Thread.currentThread().join();
    }

    // ---- read access for tests ----

    /** A copy of the whole data set (deps, depots, empls, roles, custs, goods, stock, params, invTasks, version). */
    public synchronized JSONObject state() { return copy(d); }

    /** Queued print, label and shipping-label tasks (cKind "Print", "Label", "ShipingLabel"). */
    public synchronized List<JSONObject> tasks() { return new ArrayList<>(tasks); }

    /** Stored documents of one kind, each {head, lines, t, n}. Kinds: Sale, OutDepot, Delinquent, InDepot, RInDepot,
     *  ROutDepot, Receipt, RPay, DeployApply/Out/In, DistributeApply/Out/In, StockAdju, InventoryGds, Handover. */
    public synchronized List<JSONObject> orders(String kind) { return new ArrayList<>(orders.getOrDefault(kind, List.of())); }

    public synchronized JSONObject order(String kind, String no) { return find(kind, no); }

    public synchronized double stock(String gNo, String styleNo, String depotNo) { return qty(gNo, styleNo, depotNo, "cStock"); }

    public synchronized double preSale(String gNo, String styleNo, String depotNo) { return qty(gNo, styleNo, depotNo, "cPreSale"); }

    public synchronized JSONObject customer(String cCNo) { return rec("custs", "cCNo", cCNo); }

    public synchronized JSONObject employee(String cNo) { return rec("empls", "cNo", cNo); }

    public synchronized void setNewestVersion(int code, String name, String note) {
        try {
            d.put("version", new JSONObject().put("iVersionCode", code).put("strVersionName", name).put("strNote", note));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getRawPath(), type = "application/json; charset=utf-8";
        byte[] out;
        int code = 200;
        if (p.startsWith(WS + "gethostinfo/")) {
            out = reply("gethostinfo", URLDecoder.decode(p.substring(WS.length() + 12), "UTF-8"));
        } else if (p.startsWith(WS) && x.getRequestMethod().equals("POST")) {
            out = reply(p.substring(WS.length()), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else if (p.equals(APK)) {
            out = apk();
            type = "application/vnd.android.package-archive";
        } else {
            code = 404;
            out = "not found".getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized byte[] apk() {
        byte[] b = new byte[1024], h = ("PK\u0003\u0004 stand-in update package, version "
            + d.optJSONObject("version").optInt("iVersionCode")).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] = i < h.length ? h[i] : (byte) i;
        return b;
    }

    private synchronized byte[] reply(String m, String body) {
        String text;
        try {
            JSONObject tpl = new JSONObject(TPL), o = tpl.optJSONObject(m);
            boolean ok = true;
            try {
                if (o == null) throw new Fail("未知方法:" + m);
                JSONObject q;
                try {
                    q = new JSONObject(body);
                } catch (JSONException e) {
                    throw new Fail("请求格式错误");
                }
                String tok = q.optString("strCompToken");
                user = sessions.get(tok);
                if (user == null && !m.equals("gethostinfo") && !m.equals("EmpLogin") && !m.equals("GetAppVersion")
                    && !(m.equals("GetDepList") && tok.isEmpty())) throw new Fail("登录超时");
                call(m, q, o);
                o.put("strMsg", "");
            } catch (Exception e) {
                ok = false;
                o = new JSONObject(TPL).optJSONObject(m);
                if (o == null) o = new JSONObject();
                o.put("strMsg", e instanceof Fail ? e.getMessage() : String.valueOf(e));
            }
            text = new JSONObject().put("result", new JSONArray().put(o.toString()).put(ok)).toString();
        } catch (JSONException e) {
            text = "{\"result\":[\"{\\\"strMsg\\\":\\\"error\\\"}\",false]}";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 127) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- methods ----

    /** Both the host lookup and the login refuse a company number other than the data's. */
    private void company(JSONObject q) {
        if (!q.optString("strCompNo").equals(d.optString("compNo"))) throw new Fail("未找到记录");
    }

    private void call(String m, JSONObject q, JSONObject o) throws Exception {
        switch (m) {
            case "gethostinfo":
                company(q);
                o.put("strHost", "127.0.0.1").put("iPort", port()).put("iHttpPort", port()).put("strURL", WS.substring(1));
                return;
            case "EmpLogin": {
                company(q);
                JSONObject e = rec("empls", "cNo", q.optString("strLoginNo"));
                if (e == null || !e.optString("cPwd").equals(q.optString("strPwd"))) throw new Fail("密码错误");
                String tok = UUID.randomUUID().toString().replace("-", "");
                sessions.put(tok, e);
                // cValidity is the licence: always 0, it stays refused.
                o.put("strCompToken", tok).put("jsonLoginUser", new JSONObject().put("cNo", e.getString("cNo"))
                    .put("cName", e.optString("cName")).put("cDepNo", e.optString("cDepNo")).put("cRoleNo", e.optString("cRoleNo"))
                    .put("cValidity", 0).put("cLogicCode", d.optString("logicCode")).put("cSRVTime", dt(System.currentTimeMillis())));
                return;
            }
            case "UpdateLoginPwd": {
                JSONObject e = rec("empls", "cNo", q.optString("strLoginNo"));
                if (e == null || !e.optString("cPwd").equals(q.optString("strOrigPwd"))) throw new Fail("密码错误");
                e.put("cPwd", q.optString("strNewPwd"));
                return;
            }
            case "CheckPrivilege": {
                JSONObject r = d.getJSONObject("roles").optJSONObject(q.optString("strRoleNo"));
                JSONArray a = r == null ? null : r.getJSONObject("privs").optJSONArray(q.optString("strResName"));
                boolean yes = false;
                for (int i = 0; a != null && i < a.length(); i++) yes |= a.getString(i).equals(q.optString("strPrivName"));
                if (r == null) throw new Fail("未找到记录");
                o.put("cAuth", yes ? "true" : "false");
                return;
            }
            case "GetDepList":
                o.put("jsonDeps", copy(d.getJSONArray("deps")));
                return;
            case "GetDepotList": {
                String dep = q.optString("strDepNo");
                if (dep.isEmpty() && user != null) dep = user.optString("cDepNo");
                for (JSONObject r : list(d.getJSONArray("depots")))
                    if (q.optInt("iLoadType") != 1 || r.optString("cDepNo").equals(dep)) o.getJSONArray("jsonDepots").put(copy(r));
                return;
            }
            case "GetEmplList":
                for (JSONObject e : list(d.getJSONArray("empls")))
                    if ((q.optString("strDepNo").isEmpty() || q.optString("strDepNo").equals(e.optString("cDepNo")))
                        && (q.optInt("iType") != 1 || e.optInt("iType") == 1))
                        o.getJSONArray("jsonEmpls").put(new JSONObject().put("cNo", e.getString("cNo"))
                            .put("cName", e.optString("cName")).put("cDepNo", e.optString("cDepNo")));
                return;
            case "GetShipingList": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject s : list(d.getJSONArray("ships")))
                    if (has(s, "cSNo", q.optString("strCondition")) || has(s, "cSName", q.optString("strCondition"))) rows.add(copy(s));
                page(o, "jsonShips", rows, q);
                return;
            }
            case "GetParam": {
                String v = param(q.optString("strIdentName"));
                if (v == null) throw new Fail("未找到记录");
                o.put("cValue", v);
                return;
            }
            case "GetParamEx":
                for (JSONObject p : list(q.getJSONArray("jsonParam"))) {
                    String v = param(p.optString("strSection") + "." + p.optString("strIdent"));
                    o.getJSONArray("jsonValue").put(new JSONObject().put("cValue", v == null ? "" : v));
                }
                return;
            case "Handover":
                handover(q, o);
                return;
            case "GetCustList":
                custList(q, o);
                return;
            case "GetCustDetail": {
                JSONObject c = cust(q.optString("strCustNo"));
                o.put("cLinkTel", c.optString("cLinkTel")).put("cAddr", c.optString("cAddress"));
                return;
            }
            case "GetCustAccounts": {
                JSONObject c = cust(q.optString("strCustNo"));
                o.put("cRMoney", c.optDouble("cRMoney", 0)).put("cMPoint", c.optDouble("cMPoint", 0));
                return;
            }
            case "AddCust": {
                JSONObject c = copy(q.getJSONObject("jsonCust"));
                int n = 1;
                while (rec("custs", "cCNo", String.format("HZ%03d", n)) != null) n++;
                c.put("cCNo", String.format("HZ%03d", n)).put("iCustType", c.optInt("iCustType", 1))
                    .put("cRMoney", c.optDouble("cReceivable", 0)).put("cPayable", c.optDouble("cPayable", 0)).put("cMPoint", 0)
                    .put("cCreateDt", date(c.optString("cCreateDt"), System.currentTimeMillis()));
                for (String k : new String[] {"cCName", "cCFullName", "cCAbbr", "cCTel", "cLinkMan", "cLinkTel", "cCardNo", "cWeChat", "cAddress", "cShipingNo"})
                    c.put(k, c.optString(k));
                d.getJSONArray("custs").put(c);
                o.put("strId", c.getString("cCNo"));
                return;
            }
            case "AddReceipts": {
                JSONObject h = copy(q.getJSONObject("jsonReceipts"));
                o.put("strId", money(cust(h.optString("cCustNo")), h, 0, "", false, true));
                return;
            }
            case "GetGdsList":
            case "GetGdsListSingle":
                page(o, "jsonGds", goodsRows(q, m.endsWith("Single"), q.optInt("iBillType") == 5 ? -1 : level(q.optString("strCustNo")),
                    new String[0], new String[0]), q);
                return;
            case "GetGdsListEx":
            case "GetGdsListExSingle":
                page(o, "jsonGds", goodsRows(q, m.endsWith("Single"), -1, new String[] {q.optString("strOutDepotNo"), q.optString("strInDepotNo")},
                    new String[] {"cOutStock", "cInStock"}), q);
                return;
            case "GetGdsCountList":
                page(o, "jsonGds", goodsRows(q, false, 0, new String[] {q.optString("strDepotNo")}, new String[] {"cStock"}), q);
                return;
            case "GetGdsStyleList": {
                JSONObject g = goods(q.optString("strGNo"));
                for (JSONObject s : styles(g))
                    o.getJSONArray("jsonGdsStyle").put(new JSONObject().put("cStyleNo", s.optString("cStyleNo")).put("cColor", s.optString("cColor"))
                        .put("cSize", s.optString("cSize")).put("cStock1", qty(g.getString("cGNo"), s.optString("cStyleNo"), q.optString("strDepotNo1"), "cStock"))
                        .put("cStock2", qty(g.getString("cGNo"), s.optString("cStyleNo"), q.optString("strDepotNo2"), "cStock")));
                return;
            }
            case "GetGdsCount": {
                JSONObject g = goods(q.optString("strGNo"));
                String s = q.optString("strStyleNo").isEmpty() ? null : q.optString("strStyleNo");
                for (JSONObject dp : list(d.getJSONArray("depots"))) {
                    String no = dp.getString("cNo");
                    if (q.optString("strDepotNo").isEmpty() || q.optString("strDepotNo").equals(no))
                        o.getJSONArray("jsonGds").put(new JSONObject().put("cDepotNo", no).put("cDepotName", dp.optString("cName"))
                            .put("cStock", qty(g.getString("cGNo"), s, no, "cStock")).put("cPreSale", qty(g.getString("cGNo"), s, no, "cPreSale")));
                }
                return;
            }
            case "GetGoodsDetail": {
                JSONObject g = copy(goods(q.optString("strGNo")));
                g.remove("styles");
                o.put("jsonGoodsDetail", g);
                return;
            }
            case "AddGoods": {
                JSONObject in = q.getJSONObject("jsonGoods"), g = rec("goods", "cGNo", in.optString("cGNo"));
                if (g == null) {
                    g = new JSONObject();
                    int n = 1;
                    while (rec("goods", "cGNo", String.format("G%03d", n)) != null) n++;
                    g.put("cGNo", in.optString("cGNo").isEmpty() ? String.format("G%03d", n) : in.getString("cGNo"));
                    d.getJSONArray("goods").put(g);
                }
                for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("cGNo") && !k.equals("styles")) g.put(k, in.get(k));
                }
                if (g.has("cCreateDt")) g.put("cCreateDt", date(g.optString("cCreateDt"), System.currentTimeMillis()));
                return;
            }
            case "AddCustSale":
            case "AddCustSaleEx":
                sale(q, o, m.endsWith("Ex"));
                return;
            case "GetSaleList":
                page(o, "jsonOrders", rows("Sale", q), q);
                return;
            case "GetCustSale": {
                JSONObject w = need("Sale", q.optString("strSaleId"));
                o.put("jsonOrderHead", head(w.getJSONObject("head"))).put("jsonOrderDetail", lines(w));
                JSONObject pay = w.getJSONObject("head").optJSONObject("jsonPay"), jp = new JSONObject();
                for (String k : PAYS) jp.put(k, pay == null ? 0 : pay.optDouble(k, 0));
                o.put("jsonPay", jp);
                return;
            }
            case "AddOutDepot":
                outDepot(q, o);
                return;
            case "PrintShipingLabel":
                need("OutDepot", q.optString("cOutDepotId"));
                tasks.add(new JSONObject().put("cKind", "ShipingLabel").put("cTaskId", id("DY")).put("cOutDepotId", q.optString("cOutDepotId"))
                    .put("iCount", q.optInt("iCount")).put("iIntact", q.optInt("iIntact")).put("iMixed", q.optInt("iMixed")).put("cEmplNo", q.optString("cEmplNo")));
                return;
            case "AddRInDepot": {
                JSONObject h = copy(q.getJSONObject("jsonInHead"));
                JSONArray ls = check(q.getJSONArray("jsonInDetail"));
                JSONObject c = cust(h.optString("cCustNo"));
                double v = move(ls, h.optString("cDepotNo"), "cStock", 1);
                String no = no(store("RInDepot", "TR", h, ls));
                o.put("strRInDepotId", no).put("strRPayId", money(c, h, -v, no, true, false));
                return;
            }
            case "AddROutDepot":
                for (JSONObject e : list(q.getJSONArray("jsonOrders"))) {
                    cust(e.getJSONObject("jsonOutHead").optString("cCustNo"));
                    check(e.getJSONArray("jsonOutDetail"));
                }
                for (JSONObject e : list(q.getJSONArray("jsonOrders"))) {
                    JSONObject h = copy(e.getJSONObject("jsonOutHead")), c = cust(h.optString("cCustNo"));
                    JSONArray ls = copy(e.getJSONArray("jsonOutDetail"));
                    c.put("cPayable", r2(c.optDouble("cPayable", 0) - move(ls, h.optString("cDepotNo"), "cStock", -1)));
                    o.getJSONArray("jsonOrderIds").put(no(store("ROutDepot", "TC", h, ls)));
                }
                return;
            case "AddInDepot": {
                JSONObject h = copy(q.getJSONObject("jsonInHead")), c = cust(h.optString("cCustNo"));
                JSONArray ls = check(q.getJSONArray("jsonInDetail"));
                c.put("cPayable", r2(c.optDouble("cPayable", 0) + move(ls, h.optString("cDepotNo"), "cStock", 1)));
                o.put("strInDepotId", no(store("InDepot", "RK", h, ls)));
                return;
            }
            case "GetDeployApplyList":
            case "GetDeployOutList":
            case "GetDistributeApplyList":
            case "GetDistributeOutList":
                page(o, "jsonOrders", rows(m.substring(3, m.length() - 4), q), q);
                return;
            case "GetDeployApply":
            case "GetDeployOut":
            case "GetDistributeApply":
            case "GetDistributeOut": {
                JSONObject w = need(m.substring(3), q.optString("strOrderId"));
                o.put("jsonOrderHead", head(w.getJSONObject("head"))).put("jsonOrderDetail", lines(w));
                return;
            }
            case "AddDeployApply":
            case "AddDeployOut":
            case "AddDeployIn":
            case "AddDistributeApply":
            case "AddDistributeOut":
            case "AddDistributeIn":
                transfer(m.substring(3), q, o);
                return;
            case "GetInventoryTask": {
                JSONObject t = null;
                for (JSONObject r : list(d.getJSONArray("invTasks")))
                    if (r.optString("cInDepotNo").equals(q.optString("strDepotNo"))) t = r;
                if (t == null) throw new Fail("没有盘点任务");
                JSONArray items = t.getJSONArray("items");
                o.put("jsonOrderHead", new JSONObject().put("cId", t.getString("cId")).put("cInDepNo", t.optString("cInDepNo"))
                    .put("cInDepotNo", t.optString("cInDepotNo")).put("cMkUserNo", t.optString("cMkUserNo"))
                    .put("cMkUserName", name("empls", t.optString("cMkUserNo"))).put("cTotalNum", items.length())
                    .put("cOrderStatus", t.optInt("cOrderStatus")));
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject it : list(items)) {
                    JSONObject g = goods(it.getString("cGNo"));
                    rows.add(gRow(g, style(g, it.optString("cStyleNo")), 0));
                }
                page(o, "jsonOrderDetail", rows, q);
                return;
            }
            case "AddInventoryGds": {
                JSONObject h = copy(q.getJSONObject("jsonHead")), t = rec("invTasks", "cId", h.optString("cInventoryId"));
                if (t == null) throw new Fail("没有盘点任务");
                JSONArray ls = check(q.getJSONArray("jsonDetail"));
                if (!t.has("counts")) t.put("counts", new JSONObject());
                JSONObject counts = t.getJSONObject("counts");
                for (JSONObject l : list(ls)) {
                    String k = l.getString("cGNo") + "|" + l.optString("cStyleNo");
                    counts.put(k, r2(counts.optDouble(k, 0) + l.optDouble("cReqNum", 0)));
                    st(l.getString("cGNo"), l.optString("cStyleNo"), t.optString("cInDepotNo")).put("cStock", counts.getDouble(k));
                }
                h.put("cDepotNo", t.optString("cInDepotNo"));
                store("InventoryGds", "PY", h, ls);
                return;
            }
            case "AddStockAdju": {
                JSONObject h = copy(q.getJSONObject("jsonHead"));
                JSONArray ls = check(q.getJSONArray("jsonDetail"));
                for (JSONObject l : list(ls)) {
                    JSONObject r = st(l.getString("cGNo"), l.optString("cStyleNo"), h.optString("cDepotNo"));
                    l.put("cDiff", r2(l.optDouble("cStockNum", 0) - r.optDouble("cStock", 0)));
                    r.put("cStock", l.optDouble("cStockNum", 0));
                }
                o.put("strStockAdjuId", no(store("StockAdju", "TZ", h, ls)));
                return;
            }
            case "AddPrintTask":
                for (JSONObject t : list(q.getJSONArray("jsonTaskDetail"))) {
                    JSONObject r = copy(t).put("cKind", "Print").put("cTaskId", id("DY"));
                    tasks.add(r);
                    o.getJSONArray("jsonTaskIds").put(r.getString("cTaskId"));
                }
                return;
            case "AddLabelPrint": {
                JSONObject h = q.getJSONObject("jsonTaskHead");
                JSONArray ls = check(q.getJSONArray("jsonTaskDetail"));
                String lt = id("BQ"), pt = id("DY");
                tasks.add(new JSONObject().put("cKind", "Label").put("cLTaskId", lt).put("cPTaskId", pt).put("cTaskType", h.optString("cTaskType"))
                    .put("cDepNo", h.optString("cDepNo")).put("cMkUserNo", h.optString("cMkUserNo")).put("jsonTaskDetail", ls));
                o.put("strLTaskId", lt).put("strPTaskId", pt);
                return;
            }
            case "GetAppVersion": {
                JSONObject v = d.getJSONObject("version");
                o.put("iVersionCode", v.optInt("iVersionCode")).put("strVersionName", v.optString("strVersionName"))
                    .put("strNote", v.optString("strNote")).put("strFileUrl", "http://127.0.0.1:" + port() + APK);
                return;
            }
            default:
                throw new Fail("未知方法:" + m);
        }
    }

    private void custList(JSONObject q, JSONObject o) throws Exception {
        int type = q.optInt("iCustType"), t = q.optInt("iQueryType");
        String c = q.optString("strCondition").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : list(d.getJSONArray("custs"))) {
            if (type != 0 && r.optInt("iCustType") != type) continue;
            String[] f = t == 1 ? new String[] {"cCName", "cCFullName"} : t == 2 ? new String[] {"cCTel", "cLinkTel"}
                : t == 3 ? new String[] {"cCAbbr"} : t == 4 ? new String[] {"cCNo"} : t == 5 ? new String[] {"cCardNo"}
                : t == 6 ? new String[] {"cWeChat"} : new String[] {"cCTel", "cLinkTel", "cLinkMan", "cCName", "cCFullName"};
            boolean hit = false;
            for (String k : f) hit |= has(r, k, c);
            if (hit) rows.add(copy(r));
        }
        page(o, "jsonCusts", rows, q);
    }

    private void sale(JSONObject q, JSONObject o, boolean ex) throws Exception {
        JSONObject h = copy(q.getJSONObject("jsonOrderHead"));
        JSONArray ls = check(q.getJSONArray("jsonOrderDetail")), ret = new JSONArray();
        JSONObject c = cust(h.optString("cCustNo"));
        String rdep = h.optString("cRDepotNo").isEmpty() ? h.optString("cDepotNo") : h.optString("cRDepotNo");
        double sn = 0, sm = 0, rn = 0, rm = 0;
        for (JSONObject l : list(ls)) {
            double n = l.optDouble("cReqNum", 0), p = l.optDouble("cPrice", 0);
            if (l.optString("cDepotNo").isEmpty()) l.put("cDepotNo", h.optString("cDepotNo"));
            if (l.optInt("cType") == 1 || n < 0) {
                n = Math.abs(n);
                rn += n;
                rm += n * p;
                ret.put(copy(l).put("cReqNum", n).put("cDepotNo", rdep));
                add(l.getString("cGNo"), l.optString("cStyleNo"), rdep, "cStock", n);
            } else {
                sn += n;
                sm += n * p;
                add(l.getString("cGNo"), l.optString("cStyleNo"), l.getString("cDepotNo"), ex ? "cStock" : "cPreSale", ex ? -n : n);
            }
        }
        h.put("cTotalNum", r2(sn)).put("cTotalMoney", r2(sm)).put("cRTotalNum", r2(rn)).put("cRTotalMoney", r2(rm)).put("cCallNum", ex ? 1 : 0);
        JSONObject w = store("Sale", "XS", h, ls).put("reserved", !ex);
        String no = no(w), rg = "";
        if (ret.length() > 0) {
            JSONObject rh = new JSONObject().put("cSaleId", no).put("cDepotNo", rdep).put("cBillType", 2).put("cPayType", 3);
            for (String k : new String[] {"cOrderDt", "cCustNo", "cDepNo", "cMkUserNo", "cOrderStatus", "cVerifyNo", "cVerifyDt"}) rh.put(k, h.opt(k) == null ? "" : h.get(k));
            rg = no(store("RInDepot", "TR", rh, ret));
        }
        boolean refund = h.optInt("cBillType", 1) == 2;
        String pay = money(c, h, sm - rm, no, refund, false);
        o.put("strSaleId", no).put("strRGoodsId", rg).put("strPayId", refund ? "" : pay).put("strRPayId", refund ? pay : "");
    }

    private void outDepot(JSONObject q, JSONObject o) throws Exception {
        JSONObject h = copy(q.getJSONObject("jsonOutHead")), sale = null;
        JSONArray ls = check(q.getJSONArray("jsonOutDetail")), dl = q.optJSONArray("jsonDeliDetail");
        if (dl != null) check(dl);
        JSONObject c = cust(h.optString("cCustNo"));
        if (!h.optString("cSaleId").isEmpty()) sale = need("Sale", h.getString("cSaleId"));
        double v = move(ls, h.optString("cDepotNo"), "cStock", -1);
        String no = no(store("OutDepot", "CK", h, ls)), deli = "";
        if (sale != null) {
            if (sale.optBoolean("reserved")) {
                for (JSONObject l : list(sale.getJSONArray("lines")))
                    if (l.optInt("cType") != 1 && l.optDouble("cReqNum", 0) > 0) add(l.getString("cGNo"), l.optString("cStyleNo"), l.getString("cDepotNo"), "cPreSale", -l.getDouble("cReqNum"));
                sale.put("reserved", false);
            }
            JSONObject sh = sale.getJSONObject("head");
            sh.put("cCallNum", sh.optInt("cCallNum") + 1);
        } else {
            money(c, h, v, no, false, false);
        }
        if (dl != null && dl.length() > 0) {
            JSONObject dh = copy(q.optJSONObject("jsonDeliHead") == null ? h : q.getJSONObject("jsonDeliHead"));
            dh.put("cOutDepotId", no).put("cSaleId", h.optString("cSaleId"));
            JSONArray dls = copy(dl);
            move(dls, dh.optString("cDepotNo", h.optString("cDepotNo")), "cPreSale", 1);
            deli = no(store("Delinquent", "QH", dh, dls));
        }
        o.put("strOutDepotId", no).put("strDelinquentId", deli);
    }

    private void transfer(String kind, JSONObject q, JSONObject o) throws Exception {
        boolean dep = kind.startsWith("Deploy");
        String base = dep ? "Deploy" : "Distribute", step = kind.substring(base.length());
        JSONObject h = copy(q.getJSONObject("json" + base + "Head"));
        JSONArray ls = check(q.getJSONArray("json" + base + "Detail"));
        JSONObject src = null;
        String link = step.equals("Out") ? h.optString("cApplyId") : step.equals("In") ? h.optString("cDeployOutId") : "";
        if (!link.isEmpty()) src = need(base + (step.equals("Out") ? "Apply" : "Out"), link);
        if (step.equals("Out")) move(ls, h.optString("cOutDepotNo"), "cStock", -1);
        if (step.equals("In")) move(ls, h.optString("cInDepotNo"), "cStock", 1);
        if (src != null) src.getJSONObject("head").put("cCallNum", src.getJSONObject("head").optInt("cCallNum") + 1);
        String pre = (dep ? "D" : "P") + (step.equals("Apply") ? "S" : step.equals("Out") ? "C" : "R");
        o.put("str" + base + "Id", no(store(kind, pre, h, ls)));
    }

    private void handover(JSONObject q, JSONObject o) throws Exception {
        String u = q.optString("cMkUserNo").isEmpty() ? user.getString("cNo") : q.getString("cMkUserNo");
        int since = handovers.getOrDefault(u, 0);
        for (String kind : new String[] {"Receipt", "RPay"})
            for (JSONObject w : orders.getOrDefault(kind, List.of())) {
                JSONObject h = w.getJSONObject("head"), br = h.getJSONObject("jsonPay");
                if (w.getInt("n") <= since || !h.optString("cOperNo").equals(u)) continue;
                for (String t : TOTALS) {
                    String k = (kind.equals("RPay") ? "cR" : "c") + t + "Total";
                    o.put(k, r2(o.getDouble(k) + br.optDouble("c" + t, 0)));
                }
            }
        if (q.optInt("iType") == 1) {
            JSONObject h = copy(o).put("cMkUserNo", u).put("cSuccessorNo", q.optString("cSuccessorNo")).put("cOffwork", q.optString("cOffwork"));
            store("Handover", "JB", h, new JSONArray());
            handovers.put(u, serial);
        }
    }

    /** Books a payment: customer balance (cRMoney, + owes), points, and a Receipt or RPay record. Returns its no. or "". */
    private String money(JSONObject c, JSONObject h, double net, String src, boolean refund, boolean receipt) throws Exception {
        int pt = h.optInt("cPayType", 3);
        double red = h.optDouble("cReduce", 0), all = 0;
        JSONObject br = new JSONObject(), jp = h.optJSONObject("jsonPay");
        for (String k : PAYS) br.put(k, pt == 255 && jp != null ? Math.abs(jp.optDouble(k, 0)) : 0);
        if (pt != 255 && PAYKEY.containsKey(pt)) br.put(PAYKEY.get(pt), Math.abs(h.optDouble("cPay", 0)));
        // cMPoint is points spent; JiFDHBL is points per unit of money
        double ratio = Double.parseDouble(param("JiFDHBL") == null ? "0" : param("JiFDHBL"));
        for (String k : PAYS) all += !k.equals("cMPoint") ? br.getDouble(k) : ratio > 0 ? br.getDouble(k) / ratio : 0;
        double before = c.optDouble("cRMoney", 0), paid = all - br.getDouble("cCredit");
        double after = r2(before + net + (refund ? 1 : -1) * (red + (receipt ? all : paid)));
        c.put("cRMoney", after);
        h.put("cOverdraft", r2(before)).put("cOverdraft1", after);
        if (br.getDouble("cMPoint") > 0 && ratio > 0)
            c.put("cMPoint", Math.max(0, c.optDouble("cMPoint", 0) - Math.round(br.getDouble("cMPoint"))));
        if (all <= 0) return "";
        JSONObject p = new JSONObject().put("cPay", r2(all)).put("cReduce", red).put("cSrcId", src).put("jsonPay", br)
            .put("cOperNo", user == null ? h.optString("cMkUserNo") : user.getString("cNo"));
        for (String k : new String[] {"cCustNo", "cDepNo", "cMkUserNo", "cSalerId", "cBillType", "cPayType", "cCreateDt", "cPayNote"})
            if (h.has(k)) p.put(k, h.get(k));
        return no(store(refund ? "RPay" : "Receipt", refund ? "TK" : "SK", p, new JSONArray()));
    }

    // ---- goods ----

    private List<JSONObject> goodsRows(JSONObject q, boolean single, int lvl, String[] deps, String[] keys) throws Exception {
        int t = q.optInt("iQueryType");
        String c = q.optString("strCondition").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : list(d.getJSONArray("goods"))) {
            boolean any = false;
            for (JSONObject s : styles(g)) {
                if (!match(g, s, t, c)) continue;
                any = true;
                if (single) break;
                JSONObject r = gRow(g, s, lvl);
                for (int i = 0; i < deps.length; i++) r.put(keys[i], qty(g.getString("cGNo"), s.optString("cStyleNo"), deps[i], "cStock"));
                rows.add(r);
            }
            if (single && any) {
                JSONObject r = gRow(g, new JSONObject(), lvl);
                for (int i = 0; i < deps.length; i++) r.put(keys[i], qty(g.getString("cGNo"), null, deps[i], "cStock"));
                rows.add(r);
            }
        }
        return rows;
    }

    private boolean match(JSONObject g, JSONObject s, int t, String c) {
        if (c.isEmpty()) return true;
        boolean code = c.equals(g.optString("cBarcode")) || c.equals(g.optString("cBigBarcode")) || c.equals(s.optString("cSBarcode"));
        switch (t) {
            case 1: return has(g, "cGName", c);
            case 2: return code || has(g, "cBarcode", c) || has(g, "cBigBarcode", c) || has(s, "cSBarcode", c);
            case 3: return has(g, "cGNum", c) || has(g, "cGNo", c);
            case 4: return has(g, "cGAbbr", c);
            default: return code || c.equals(g.optString("cGNo")) || c.equalsIgnoreCase(g.optString("cGNum")) || has(g, "cGName", c) || has(g, "cGAbbr", c);
        }
    }

    /** One goods row (one SKU). lvl: 0 retail, 1 member, 2..4 wholesale 1..3, -1 purchase price. */
    private JSONObject gRow(JSONObject g, JSONObject s, int lvl) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : new String[] {"cGNo", "cGName", "cGNum", "cGAbbr", "cModel", "cBasicUnit", "cBigUnit", "cBarcode", "cBigBarcode", "cProviderNo"})
            r.put(k, g.optString(k));
        double n = g.optDouble("cContent", 0), p = g.optDouble(lvl < 0 ? "cPPrice" : lvl == 0 ? "cRetail" : lvl == 1 ? "cMember" : "cWholesale" + (lvl - 1), 0);
        double b = lvl >= 2 && g.optDouble("cBWholesale" + (lvl - 1), 0) > 0 ? g.getDouble("cBWholesale" + (lvl - 1)) : p * n;
        JSONArray ss = g.optJSONArray("styles");
        return r.put("cBBarcode", g.optString("cBigBarcode")).put("cContent", n).put("cRetail", g.optDouble("cRetail", 0))
            .put("cWPrice", r2(p)).put("cBPrice", r2(b)).put("cProviderName", name("custs", g.optString("cProviderNo")))
            .put("cStyleNo", s.optString("cStyleNo")).put("cColor", s.optString("cColor")).put("cSize", s.optString("cSize"))
            .put("cSBarcode", s.optString("cSBarcode")).put("cMultiStyle", ss != null && ss.length() > 1 ? 1 : 0);
    }

    private List<JSONObject> styles(JSONObject g) throws Exception {
        JSONArray ss = g.optJSONArray("styles");
        return ss == null || ss.length() == 0 ? List.of(new JSONObject().put("cStyleNo", "")) : list(ss);
    }

    private JSONObject style(JSONObject g, String no) throws Exception {
        for (JSONObject s : styles(g)) if (s.optString("cStyleNo").equals(no)) return s;
        return new JSONObject();
    }

    private JSONObject goods(String no) {
        JSONObject g = rec("goods", "cGNo", no);
        if (g == null) throw new Fail("未找到记录");
        return g;
    }

    private int level(String custNo) {
        JSONObject c = rec("custs", "cCNo", custNo);
        return c == null ? 2 : c.optInt("cPriceLevel", 2);
    }

    // ---- stock ----

    private JSONObject st(String g, String s, String dep) throws Exception {
        String k = g + "|" + s + "|" + dep;
        JSONObject r = stock.get(k);
        if (r == null) {
            r = new JSONObject().put("cGNo", g).put("cStyleNo", s).put("cDepotNo", dep).put("cStock", 0).put("cPreSale", 0);
            stock.put(k, r);
            d.getJSONArray("stock").put(r);
        }
        return r;
    }

    private void add(String g, String s, String dep, String f, double v) throws Exception {
        JSONObject r = st(g, s, dep);
        double n = r2(r.optDouble(f, 0) + v);
        r.put(f, f.equals("cPreSale") ? Math.max(0, n) : n);
    }

    /** Sum of field f over the stock rows of goods g (style s, or all styles when null) in depot dep. */
    private double qty(String g, String s, String dep, String f) {
        double n = 0;
        for (JSONObject r : stock.values())
            if (r.optString("cGNo").equals(g) && (s == null || r.optString("cStyleNo").equals(s)) && r.optString("cDepotNo").equals(dep)) n += r.optDouble(f, 0);
        return r2(n);
    }

    /** Moves the lines' quantities (sign ±1) in field f of each line's depot (or dep); returns the lines' value (qty × cPrice). */
    private double move(JSONArray ls, String dep, String f, int sign) throws Exception {
        double v = 0;
        for (JSONObject l : list(ls)) {
            double n = l.optDouble("cReqNum", 0);
            String dp = l.optString("cDepotNo").isEmpty() ? dep : l.getString("cDepotNo");
            add(l.getString("cGNo"), l.optString("cStyleNo"), dp, f, sign * n);
            v += n * l.optDouble("cPrice", 0);
        }
        return r2(v);
    }

    private JSONArray check(JSONArray ls) throws Exception {
        for (JSONObject l : list(ls)) goods(l.optString("cGNo"));
        return ls;
    }

    // ---- documents ----

    private JSONObject store(String kind, String pre, JSONObject h, JSONArray ls) throws Exception {
        String no = id(pre);
        long now = System.currentTimeMillis();
        double n = 0;
        for (JSONObject l : list(ls)) n += Math.abs(l.optDouble("cReqNum", 0));
        h.put("cId", no).put("cNo", no).put("cOrderDt", date(h.optString("cOrderDt"), now)).put("cVerifyDt", date(h.optString("cVerifyDt"), 0));
        if (h.has("cCreateDt")) h.put("cCreateDt", date(h.optString("cCreateDt"), now));
        if (!h.has("cTotalNum")) h.put("cTotalNum", r2(n));
        if (!h.has("cCallNum")) h.put("cCallNum", 0);
        JSONObject w = new JSONObject().put("head", h).put("lines", ls).put("t", now).put("n", ++serial);
        orders.computeIfAbsent(kind, k -> new ArrayList<>()).add(w);
        return w;
    }

    private String id(String pre) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setTimeZone(TZ);
        return pre + f.format(new Date()) + String.format("%04d", seq.merge(pre, 1, Integer::sum));
    }

    private static String no(JSONObject w) throws Exception { return w.getJSONObject("head").getString("cNo"); }

    private JSONObject find(String kind, String no) {
        for (JSONObject w : orders.getOrDefault(kind, List.of()))
            if (w.optJSONObject("head").optString("cNo").equals(no)) return w;
        return null;
    }

    private JSONObject need(String kind, String no) {
        JSONObject w = find(kind, no);
        if (w == null) throw new Fail("未找到记录");
        return w;
    }

    /** List rows of stored documents, filtered as the Get*List requests ask, newest first for iSortType 1. */
    private List<JSONObject> rows(String kind, JSONObject q) throws Exception {
        String od = q.optString("strOutDepotNo"), in = q.optString("strInDepotNo"), dep = q.optString("strDepNo"), c = q.optString("strCondition").trim();
        long from = ms(q.optString("strStartDt"), false), to = ms(q.optString("strEndDt"), true);
        int stat = q.optInt("iOrderStatus", -1), t = q.optInt("iQueryType", 1);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : orders.getOrDefault(kind, List.of())) {
            JSONObject h = head(w.getJSONObject("head"));
            long at = ms(h.optString("cOrderDt"), false);
            if ((!od.isEmpty() && !od.equals(h.optString("cOutDepotNo"))) || (!in.isEmpty() && !in.equals(h.optString("cInDepotNo")))
                || (!dep.isEmpty() && !dep.equals(h.optString("cDepNo"))) || (stat >= 0 && h.optInt("cOrderStatus") != stat)
                || (from > 0 && at < from) || (to > 0 && at > to)) continue;
            if (!c.isEmpty() && !has(h, "cNo", c) && !(t == 3 && (has(h, "cCustNo", c) || has(h, "cCustName", c)))) continue;
            rows.add(h);
        }
        if (q.optInt("iSortType", 1) == 1) Collections.reverse(rows);
        return rows;
    }

    /** A stored head with the joined names filled in. */
    private JSONObject head(JSONObject h) throws Exception {
        JSONObject r = copy(h);
        String[][] joins = {{"cCustNo", "cCustName", "custs"}, {"cDepotNo", "cDepotName", "depots"}, {"cOutDepotNo", "cOutDepotName", "depots"},
            {"cInDepotNo", "cInDepotName", "depots"}, {"cMkUserNo", "cMkUserName", "empls"}, {"cVerifyNo", "cVerifyName", "empls"},
            {"cDeliveryNo", "cDeliveryName", "empls"}, {"cInspectionNo", "cInspectionName", "empls"}};
        for (String[] j : joins) r.put(j[0], r.optString(j[0])).put(j[1], name(j[2], r.optString(j[0])));
        for (String k : new String[] {"cApplyId", "cDeployOutId", "cNote", "cAddress", "cSNo", "cLinkTel", "cLinkMan"}) r.put(k, r.optString(k));
        return r;
    }

    /** A stored document's lines joined with the goods. */
    private JSONArray lines(JSONObject w) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject l : list(w.getJSONArray("lines"))) {
            JSONObject g = goods(l.getString("cGNo")), s = style(g, l.optString("cStyleNo")), r = copy(l);
            double pr = l.optDouble("cPrice", g.optDouble("cPPrice", 0));
            for (String k : new String[] {"cGName", "cGNum", "cModel", "cBarcode", "cBasicUnit", "cBigUnit"}) r.put(k, g.optString(k));
            r.put("sModel", g.optString("cModel")).put("cContent", g.optDouble("cContent", 0)).put("cStyleNo", s.optString("cStyleNo"))
                .put("cColor", s.optString("cColor")).put("cSize", s.optString("cSize")).put("cType", l.optInt("cType"))
                .put("cPrice", pr).put("cQPrice", l.optDouble("cQPrice", pr))
                .put("cRebate", l.optDouble("cRebate", 1)).put("cNote", l.optString("cNote")).put("cDepotNo", l.optString("cDepotNo"))
                .put("cDepotName", name("depots", l.optString("cDepotNo")));
            a.put(r);
        }
        return a;
    }

    // ---- small helpers ----

    private void page(JSONObject o, String key, List<JSONObject> rows, JSONObject q) throws Exception {
        int per = q.optInt("iPerPageRow", 15), pn = Math.max(1, q.optInt("iPageNum", 1)), n = rows.size();
        if (per <= 0) per = Math.max(1, n);
        JSONArray a = new JSONArray();
        for (int i = (pn - 1) * per; i < Math.min(n, pn * per); i++) a.put(rows.get(i));
        o.put("iRowCount", n).put("iPageCount", (n + per - 1) / per).put(key, a);
    }

    private JSONObject cust(String no) {
        JSONObject c = rec("custs", "cCNo", no);
        if (c == null) throw new Fail("未找到记录");
        return c;
    }

    private String param(String k) {
        JSONObject p = d.optJSONObject("params");
        return p != null && p.has(k) ? p.optString(k) : null;
    }

    private JSONObject rec(String table, String key, String v) {
        JSONArray a = d.optJSONArray(table);
        for (int i = 0; a != null && i < a.length(); i++)
            if (a.optJSONObject(i).optString(key).equals(v)) return a.optJSONObject(i);
        return null;
    }

    private String name(String table, String no) {
        JSONObject r = table.equals("custs") ? rec(table, "cCNo", no) : rec(table, "cNo", no);
        return r == null ? "" : r.optString(table.equals("custs") ? "cCName" : "cName");
    }

    private static boolean has(JSONObject o, String k, String c) {
        return o.optString(k).toLowerCase().contains(c.toLowerCase());
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray copy(JSONArray a) throws JSONException { return new JSONArray(a.toString()); }

    private static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static String dt(long ms) { return String.format("/Date(%013d+0800)/", ms); }

    /** The date as "/Date(ms+0800)/"; dflt when s is empty, the zero date when it can't be read. */
    private static String date(String s, long dflt) {
        long v = ms(s, false);
        return v > 0 ? dt(v) : s.trim().isEmpty() && dflt > 0 ? dt(dflt) : ZERO;
    }

    /** Epoch ms of "/Date(ms[+0800])/" (the whole number), plain digits or "yyyy-M-d[ H:m:s]"; 0 when empty or unreadable. */
    static long ms(String s, boolean endOfDay) {
        s = s == null ? "" : s.trim();
        try {
            if (s.startsWith("/Date(")) {
                int i = 6;
                while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
                return s.substring(i).matches("([+-]\\d{4})?\\)/") ? Long.parseLong(s.substring(6, i)) : 0;
            }
            if (s.matches("\\d+")) return s.length() <= 10 ? Long.parseLong(s) * 1000 : Long.parseLong(s);
            for (String f : new String[] {"yyyy-M-d H:m:s", "yyyy-M-d"}) {
                SimpleDateFormat p = new SimpleDateFormat(f);
                p.setTimeZone(TZ);
                try {
                    return p.parse(s).getTime() + (endOfDay && f.length() == 8 ? 86399999 : 0);
                } catch (ParseException e) {
                    // next format
                }
            }
        } catch (NumberFormatException e) {
            // unreadable
        }
        return 0;
    }
}
