/*
 * Builds the form bodies for the color-formula service calls and sends each through one HiHttpTool
 * to the single HiRequestCallBack given at construction. Every request carries the accessToken
 * held by MyAp, and saveHistory and addMyFormula also copy company, brand, product, standard and
 * board ids from MyAp's current Tag. Each method tags its request with an int key that is echoed
 * to the callback. Some keys are shared (1 for getFormula, getHistories and getMyFormula; 2 for
 * getSteps and getFormulaById), so the callback must know which of these it called. Lists of sj
 * entries or stations are serialised to JSON strings, and decimal amounts go through df.
 */
package com.zenmerix.youneng.utils;

import android.app.Activity;

import com.lidroid.xutils.http.RequestParams;
import com.zenmerix.youneng.MyAp;
import com.zenmerix.youneng.model.Formula;
import com.zenmerix.youneng.model.FormulaModel;
import com.zenmerix.youneng.model.StateModel;
import com.zenmerix.youneng.model.Tag;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private Activity activity;

    private MyAp myAp;

    private HiHttpTool.HiRequestCallBack hiRequestCallBack;

    private HiHttpTool hiHttpTool;

    private Boolean isShowLoadingDialog = true;
    /**
     * Pattern #.## rounds to at most two places and drops trailing zeros, e.g. 2.468 gives "2.47"
     * and 3.0 gives "3".
     */
    private DecimalFormat df = new DecimalFormat("#.##");//保留两位小数

    /**
     * Creates its own HiHttpTool on the same Activity, so that tool's dialog flag belongs to this
     * instance alone; the Activity's Application must be MyAp.
     */
    public HttpUtils(Activity activity, HiHttpTool.HiRequestCallBack hiRequestCallBack) {
        this.activity = activity;
        this.hiRequestCallBack = hiRequestCallBack;
        this.hiHttpTool = new HiHttpTool(this.activity);
        this.myAp = (MyAp) activity.getApplication();
    }

    /**
     * Requests the formula matching cpid, xl, xlNum and skid, sent as given, with the loading
     * dialog turned off for this tool.
     */
    public void getFormula(Formula formula) {
        hiHttpTool.mIsShowLoading = false;
        String url = "https://color.vendor.example:8087/index.php/Service/V100/getFormula";
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("cpid", formula.cpid);
        rp.addBodyParameter("xl", formula.xl);
        rp.addBodyParameter("xlNum", formula.xlNum);
        rp.addBodyParameter("skid", formula.skid);
        hiHttpTool.sendPost(1, rp, url, hiRequestCallBack);
    }

    /**
     * 根据容量获取步骤
     *
     * @param capacities
     */
    public void getSteps(String capacities) {
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("capacities", capacities);
        // capacities is passed through as a preformatted string; the dialog shows unless an
        // earlier call on this instance turned it off.
        hiHttpTool.sendPost(2, rp, "https://color.vendor.example:8087/index.php/Service/V100/machineStep", hiRequestCallBack);
    }

    /**
     * 校验色浆配方
     *
     * @param fm
     */
    public void checkSJ(FormulaModel fm) {
        // Collects only the dh code of each sj entry, e.g. entries with dh A1 and B2 give
        // ["A1","B2"]; an empty sj list sends [].
        JSONArray temp = new JSONArray();
        if (fm.data.sj.size() != 0) {
            for (int i = 0; i < fm.data.sj.size(); i++) {
                temp.put(fm.data.sj.get(i).dh);
            }
        }
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("dhs", temp.toString());
        hiHttpTool.sendPost(4, rp, "https://color.vendor.example:8087/index.php/Service/V100/checkSj", hiRequestCallBack);
    }

    /**
     * Same checkSj endpoint as checkSJ but under key 9, so the callback can tell array-based
     * checks from formula-based ones.
     */
    public void checkSjByArray(String[] dhs) {
        JSONArray temp = new JSONArray();
        for (int i = 0; i < dhs.length; i++) {
            // Null and empty codes are dropped, so {"A1", "", null, "B2"} sends ["A1","B2"].
            if (dhs[i] == null || dhs[i].equals("")) {
                // 跳过空值
            } else {
                temp.put(dhs[i]);
            }
        }

        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("dhs", temp.toString());
        hiHttpTool.sendPost(9, rp, "https://color.vendor.example:8087/index.php/Service/V100/checkSj", hiRequestCallBack);
    }


    /**
     * 保存配方到日志
     *
     * @param weight
     * @param mUnitPrice
     * @param fm
     * @throws JSONException
     */
    public void saveHistory(String weight, Float mUnitPrice, FormulaModel fm) throws JSONException {
        Tag tag = myAp.getTag();
        // A blank weight is sent as "0", which makes the price and every amount 0 and keeps
        // Float.valueOf from throwing on empty input.
        if (StringUtils.isBlank(weight)) {
            weight = "0";
        }
        // Total price is weight times unit price, e.g. weight "2.5" and price 4.0 give 10.0, sent
        // as "10.0".
        Float kgPrice = Float.valueOf(weight) * mUnitPrice;
        JSONArray array = new JSONArray();
        for (int i = 0; i < fm.data.sj.size(); i++) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("dh", fm.data.sj.get(i).dh);
            jsonObj.put("color_id", fm.data.sj.get(i).id);
            // Each yl is scaled by weight and must parse as a number, e.g. yl "1.234" with weight
            // "2" gives 2.468, sent as "2.47".
            jsonObj.put("yl", df.format(Float.valueOf(fm.data.sj.get(i).yl) * Float.valueOf(weight)));//保留两位小数
            array.put(jsonObj);
        }

        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        // The same log endpoint is also used by saveClearLog and addCapacity, with other operation
        // values and keys.
        rp.addBodyParameter("operation", "配色");
        rp.addBodyParameter("company_id", tag.comId);
        rp.addBodyParameter("brand_id", tag.brandId);
        rp.addBodyParameter("product_id", tag.productId);
        rp.addBodyParameter("standard_id", tag.colorStandardId);
        rp.addBodyParameter("skid", tag.colorBoardId);
        rp.addBodyParameter("weight", weight);
        rp.addBodyParameter("price", kgPrice.toString());
        rp.addBodyParameter("formula_id", fm.data.id);
        rp.addBodyParameter("sjs", array.toString());
        hiHttpTool.sendPost(3, rp, "https://color.vendor.example:8087/index.php/Service/V100/log", hiRequestCallBack);
    }

    /**
     * @param formulaId
     * @param weight
     * @param adjustSj
     * @throws JSONException
     */
    public void addMyFormula(String formulaId, String weight, List<Map<String, String>> adjustSj)
            throws JSONException {
        Tag tag = myAp.getTag();
        JSONArray array = new JSONArray();
        // Every map needs a numeric set value, which df formats (e.g. "5.678" is sent as "5.68");
        // name, value, color and code are copied as given.
        for (int i = 0; i < adjustSj.size(); i++) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", adjustSj.get(i).get("name"));
            jsonObj.put("value", adjustSj.get(i).get("value"));
            jsonObj.put("color", adjustSj.get(i).get("color"));
            jsonObj.put("set", df.format(Float.valueOf(adjustSj.get(i).get("set"))));//保留两位小数
            jsonObj.put("code", adjustSj.get(i).get("code"));
            array.put(jsonObj);
        }

        // Sent under key 5; addMyCustomFormula posts to the same endpoint under key 19 without tag
        // ids or formula_id.
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("company_id", tag.comId);
        rp.addBodyParameter("brand_id", tag.brandId);
        rp.addBodyParameter("product_id", tag.productId);
        rp.addBodyParameter("standard_id", tag.colorStandardId);
        rp.addBodyParameter("skid", tag.colorBoardId);
        rp.addBodyParameter("weight", weight);
        rp.addBodyParameter("formula_id", formulaId);
        rp.addBodyParameter("sjs", array.toString());
        hiHttpTool.sendPost(5, rp, "https://color.vendor.example:8087/index.php/Service/V100/addFormula", hiRequestCallBack);
    }

    /**
     * @param curPage
     * @param pSize
     */
    public void getHistories(int curPage, int pSize) {
        // Page and size go as decimal strings, e.g. page 2 of size 20 sends curPage "2" and
        // pageSize "20"; no dialog is shown.
        hiHttpTool.mIsShowLoading = false;

        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("curPage", curPage + "");
        rp.addBodyParameter("pageSize", pSize + "");
        hiHttpTool.sendPost(1, rp, "https://color.vendor.example:8087/index.php/Service/V100/history", hiRequestCallBack);
    }

    /**
     * 根据配方id获取配方详情
     *
     * @param formulaId
     * @param xl
     */
    public void getFormulaById(String formulaId, String xl) {
        // Fetches one formula by id and xl with no dialog; the reply comes under key 2.
        hiHttpTool.mIsShowLoading = false;

        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("id", formulaId);
        rp.addBodyParameter("xl", xl);
        hiHttpTool.sendPost(2, rp, "https://color.vendor.example:8087/index.php/Service/V100/getFormulaById", hiRequestCallBack);
    }

    /**
     * 获取我的配方列表
     *
     * @param curPage
     * @param pSize
     */
    public void getMyFormula(int curPage, int pSize) {
        // Same paging body as getHistories, sent to the my-formula list under key 1.
        hiHttpTool.mIsShowLoading = false;

        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("curPage", curPage + "");
        rp.addBodyParameter("pageSize", pSize + "");
        hiHttpTool.sendPost(1, rp, "https://color.vendor.example:8087/index.php/Service/V100/getMyFormulaList", hiRequestCallBack);
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        // Only the token is sent; the reply arrives under key 16 with no dialog.
        hiHttpTool.mIsShowLoading = false;

        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        hiHttpTool.sendPost(16, rp, "https://color.vendor.example:8087/index.php/Service/V100/getDeviceInfo", hiRequestCallBack);
    }

    // 小清洗
    public void saveClearLog(List<StateModel.Data> mDh) {
        // 清洗工位 code，如：["CX201","CX202","CX203","CX204"]
        JSONArray temp = new JSONArray();
        // Takes the code of each StateModel.Data in list order; an empty list sends [].
        for(int i = 0; i < mDh.size(); i++){
            temp.put(mDh.get(i).code);
        }
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("operation", "小清洗");
        rp.addBodyParameter("codes", temp.toString());
        hiHttpTool.sendPost(17, rp, "https://color.vendor.example:8087/index.php/Service/V100/log", hiRequestCallBack);
    }

    /**
     * 添加色浆容量
     * @param capacities
     * @throws JSONException
     */
    public void addCapacity(HashMap<String,String> capacities, boolean isFill) throws JSONException {
        // Builds one JSON object mapping code to capacity; HashMap iteration order is unspecified,
        // so key order in the sent string may vary.
        Iterator<Map.Entry<String, String>> iter = capacities.entrySet().iterator();
        JSONObject jsonObj = new JSONObject();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String code = entry.getKey();
            String capacity = entry.getValue();
            jsonObj.put(code,capacity);
        }
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        // isFill is sent as "1" only when true and left out entirely otherwise.
        if (isFill){
            rp.addBodyParameter("isFill","1");
        }
        rp.addBodyParameter("operation", "添加色浆");
        rp.addBodyParameter("capacitys", jsonObj.toString());
        hiHttpTool.sendPost(18, rp, "https://color.vendor.example:8087/index.php/Service/V100/log", hiRequestCallBack);
    }

    /**
     * 添加自定义配方
     * @param barrelStandard
     * @param barrelNum
     * @param sjs
     * @throws JSONException
     */
    public void addMyCustomFormula(String barrelStandard, String barrelNum, List<Map<String, String>> sjs) throws JSONException {
        Tag tag = myAp.getTag();
        JSONArray array = new JSONArray();
        for (int i = 0; i < sjs.size(); i++) {
            // Each map must hold a non-null value, since equals is called on it; only the exact
            // strings "0" and "" are dropped, so "0.00" still passes and is sent as "0".
            String value =  sjs.get(i).get("value");
            // 剔除0值
            if (!value.equals("0") && !value.equals("")){
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("name", sjs.get(i).get("name"));
                // Here set is copied as given and value is formatted by df, the reverse of
                // addMyFormula.
                jsonObj.put("set", sjs.get(i).get("set"));
                jsonObj.put("color", sjs.get(i).get("color"));
                jsonObj.put("value", df.format(Float.valueOf(sjs.get(i).get("value"))));//保留两位小数
                jsonObj.put("code", sjs.get(i).get("code"));
                array.put(jsonObj);
            }

        }
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());

        rp.addBodyParameter("barrel_standard", barrelStandard);
        rp.addBodyParameter("barrel_num", barrelNum);
        rp.addBodyParameter("sjs", array.toString());
        hiHttpTool.sendPost(19, rp, "https://color.vendor.example:8087/index.php/Service/V100/addFormula", hiRequestCallBack);
    }

    // 更新我的配方最后调度时间
    public void updateMyFormulaLastTime(String id) {
        // Sends only the token and id under key 20; the dialog shows unless an earlier call on
        // this instance turned it off.
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("accessToken", myAp.getAccessToken());
        rp.addBodyParameter("id", id);

        hiHttpTool.sendPost(20, rp, "https://color.vendor.example:8087/index.php/Service/V100/updateMyFormulaLastTime", hiRequestCallBack);
    }
}
