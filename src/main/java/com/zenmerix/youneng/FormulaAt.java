/*
 * Shows a color formula for the selected tag, takes a batch weight in kilograms and drives the
 * dispensing device through matching, fine adjustment and saving. Requests go through HttpUtils
 * with this activity as callback; onSuccess parses each response on an AsyncTask thread, picking
 * the branch by integer key, and posts view changes back with runOnUiThread. The FormulaModel in
 * fm is the shared state: setResultView, the weight TextWatcher, checkSjIsEnough, getSteps and the
 * adjustment events all read its paste list, and all but the TextWatcher read it without a null
 * check, so they depend on a key 1 response having filled it. A match runs as a key 4 check, then
 * a step request answered under key 2, then the device run; the later stages arrive as EventBus
 * actions handled in onEventAsync.
 */
package com.zenmerix.youneng;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.model.BaseModel;
import com.zenmerix.youneng.model.CheckSjModel;
import com.zenmerix.youneng.model.EventModel;
import com.zenmerix.youneng.model.Formula;
import com.zenmerix.youneng.model.FormulaModel;
import com.zenmerix.youneng.model.StepModel;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.utils.DeviceUtils;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.HttpUtils;
import com.zenmerix.youneng.utils.JsonStringUtils;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;
import com.zenmerix.youneng.views.AdjustFormulaDialog;
import com.zenmerix.youneng.views.AlertAddMyFormulaDialog;
import com.zenmerix.youneng.views.AlertAdjustFormulaDialog;
import com.zenmerix.youneng.views.AlertNotEnoughDialog;
import com.zenmerix.youneng.views.DevDataView;
import com.zenmerix.youneng.views.MyDialog4;
import com.zenmerix.youneng.views.NoDataView1;
import com.zenmerix.youneng.views.TipCloseBoxDialog;
import com.zenmerix.youneng.views.TipMsgDialog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback and click listener, so one onSuccess and one onClick serve every
 * request and every registered view.
 */
public class FormulaAt extends BaseActivity implements HiHttpTool.HiRequestCallBack, View.OnClickListener {
    private LinearLayout mLinearLayout;
    private EditText mEtkgprice;
    private ImageView mIvCheckPrice;
    private Formula mFormula;
    private TextView mTvResetColor;
    private Tag mTag;
    private TextView mTvBrand;
    private TextView mTvProduct;
    private TextView mTvStandard;
    private TextView mTvBoard;
    private TextView mTvBoardColor;
    private TextView mTvCompany;
    private ProgressDialog mProgressDialog;
    /**
     * Result of the last checkSjIsEnough call; only a true result leads on to getSteps.
     */
    private boolean mIsEnough;
    private PullToRefreshScrollView mPullRefreshView;
    private HttpUtils httpUtils;
    private FormulaModel fm;
    NoDataView1 mNoDataView1;
    private CheckSjModel cm;
    private StepModel sm;
    private DeviceUtils deviceUtils;
    private TextView mTvSartColor;
    /**
     * Sum of dj times yl over every paste, rebuilt by setResultView; this is the price of one
     * kilogram of the mix, which the price dialog multiplies by the weight.
     */
    private Float mUnitPrice = 0f;
    /**
     * Keeps at most two decimals and drops trailing zeros, so 2.50 prints as "2.5" and 1.9998
     * prints as "2".
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formula);
        Intent nextIntent = getIntent();
        // With is_mode set, the formula and tag come from the intent and are also stored in the
        // application object so that other screens read the same pair; otherwise the values
        // already stored there are used.
        boolean mIsModel = nextIntent.getBooleanExtra("is_mode", false);
        if (!mIsModel) {
            // 非历史配色跳入
            mFormula = mMyAp.getFornula();
            mTag = mMyAp.getTag();
        } else {
            mFormula = (Formula) nextIntent.getSerializableExtra("formula");
            mMyAp.setFornula(mFormula);
            mTag = (Tag) nextIntent.getSerializableExtra("tag");
            mMyAp.setTag(mTag);
        }
        // initView reads mTag, so it must run after the branch above has set it.
        initView();
        deviceUtils = new DeviceUtils(this);
        httpUtils = new HttpUtils(this, this);
        httpUtils.getFormula(mFormula);
        // Registration lets onEventAsync receive actions posted by the dialogs; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mPullRefreshView = (PullToRefreshScrollView) findViewById(R.id.pull_sc);
        // Pulling the scroll view re-requests the same formula; FinishRefresh closes the spinner
        // when the response or failure arrives.
        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                httpUtils.getFormula(mFormula);
            }
        });
        mTvCompany = (TextView) findViewById(R.id.tv_company);
        mTvBrand = (TextView) findViewById(R.id.tv_brand);
        mTvProduct = (TextView) findViewById(R.id.tv_product);
        mTvStandard = (TextView) findViewById(R.id.tv_colorstandard);
        mTvBoard = (TextView) findViewById(R.id.tv_colorboard);
        mTvBoardColor = (TextView) findViewById(R.id.tv_devcolor);
        mEtkgprice = (EditText) findViewById(R.id.et_search);
        mLinearLayout = (LinearLayout) findViewById(R.id.container);
        // The default weight is set before the TextWatcher is attached, so it does not trigger a
        // row rebuild here.
        mEtkgprice.setText("20.00");
        mIvCheckPrice = (ImageView) findViewById(R.id.iv_check_price);
        mIvCheckPrice.setOnClickListener(this);
        mTvResetColor = (TextView) findViewById(R.id.tv_reset_color);
        mTvResetColor.setOnClickListener(this);
        mTvSartColor = (TextView) findViewById(R.id.tv_startcolor);
        mTvSartColor.setOnClickListener(this);
        // Hidden until setResultView has at least one paste row to show.
        mTvSartColor.setVisibility(View.GONE);

        // A placeholder stands in the list until a formula response replaces it.
        mLinearLayout.removeAllViews();
        mNoDataView1 = new NoDataView1(this, null);
        mLinearLayout.addView(mNoDataView1);
        mTvCompany.setText(mTag.comName);
        mTvBrand.setText(mTag.brandName);
        mTvProduct.setText(mTag.productName);
        mTvStandard.setText(mTag.colorStandardName);
        mTvBoard.setText(mTag.colorBoardName);
        GradientDrawable mTvBoardColorDrawable = (GradientDrawable) mTvBoardColor.getBackground();
        // The tag stores the board color as hex without a leading '#', for example "FF8800"
        // becomes "#FF8800"; the cast needs the view's background to be a GradientDrawable.
        mTvBoardColorDrawable.setColor(Color.parseColor("#" + mTag.colorBoardColor));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.formula_result);
        ImageView ivRight = ((ImageView) findViewById(R.id.iv_right));
        ivRight.setImageResource(R.drawable.icon_history);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = mMyAp.getUser_2();
                String accesstoken = mMyAp.getAccessToken();
                // Opening the history screen needs a non-empty access token and a logged-in user;
                // otherwise the expired-account flow runs.
                if (accesstoken == null || accesstoken.equals("") || user == null) {
                    ProjectUtils.accountExpire(FormulaAt.this, getResources().getString(R.string.token_expire));
                } else {
                    // 我的配色按钮:进入我的配色
                    startActivity(new Intent(FormulaAt.this, MyColorAt.class));
                }
            }
        });
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEtkgprice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                DecimalFormat df = new DecimalFormat("#.##");
                String weight = mEtkgprice.getText().toString();
                if (!checkKgStr() || !StringUtils.isNumber(weight)) {

                    return;
                }
                if (mLinearLayout != null)
                    mLinearLayout.removeAllViews();
                // Without a loaded paste list the shared placeholder is shown again instead of
                // rows.
                if (fm != null && fm.data.sj != null) {
                    for (int i = 0; i < fm.data.sj.size(); i++) {
                        String ylStr = fm.data.sj.get(i).yl;

                        DevDataView devDataView = new DevDataView(FormulaAt.this, null, fm.data.sj.get(i).dh,
                                fm.data.sj.get(i).rgb, df.format(Float.valueOf(ylStr) * Float.valueOf(weight)),
                                fm.data.sj.get(i).is_enable);
                        mLinearLayout.addView(devDataView);
                    }
                } else {
                    mLinearLayout.removeAllViews();
                    mLinearLayout.addView(mNoDataView1);
                }

            }
        });

        mEtkgprice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                // Enter key presses are reported as handled, so the editor does not run its
                // default action for them; other actions return false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Pads the weight to a two-decimal look, for example "6" becomes "6.00" and "6." becomes
     * "6.00", while "6.5" is left unchanged; setText fires the TextWatcher, so the rows are
     * rebuilt with the padded value.
     */
    private void fillKgText() {
        String kgStr = mEtkgprice.getText().toString();
        if (StringUtils.isBlank(kgStr)) {
            kgStr = "6.50";
        } else if (kgStr.indexOf(".") == kgStr.length() - 1) {
            kgStr = kgStr + "00";
        } else if (kgStr.indexOf(".") == -1) {
            kgStr = kgStr + ".00";
        }
        mEtkgprice.setText(kgStr);
        // Puts the cursor at the end, since setText would otherwise move it to the start.
        mEtkgprice.setSelection(kgStr.length());
    }

    @Override
    public void onSuccess(final int key, final ResponseInfo<String> responseInfo) {
        // Parsing runs off the main thread, and every view change inside it is posted back through
        // runOnUiThread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                String resultStr = responseInfo.result;
                HashMap<String, String> hm = JsonStringUtils.jsonToHmParser(resultStr);
                String dataStr = hm.get("data");
                if (key == 1) {
                    // 获得配方
                    if (dataStr != null && !dataStr.equals("[]")) {
                        fm = mGson.fromJson(resultStr, FormulaModel.class);
                        // The formula exists but has no paste list, so a different placeholder
                        // text is shown.
                        if (fm.data.sj == null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mLinearLayout.removeAllViews();
                                    NoDataView1 mNoDataView1 = new NoDataView1(FormulaAt.this, null);
                                    TextView tv_tip = (TextView) mNoDataView1.findViewById(R.id.tv_tip);
                                    tv_tip.setText("没有找到相应色浆数据");
                                    mLinearLayout.addView(mNoDataView1);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    setResultView();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mLinearLayout.removeAllViews();
                                NoDataView1 mNoDataView1 = new NoDataView1(FormulaAt.this, null);
                                TextView tv_tip = (TextView) mNoDataView1.findViewById(R.id.tv_tip);
                                tv_tip.setText("没有找到相应配色数据");
                                mLinearLayout.addView(mNoDataView1);
                            }
                        });
                    }
                } else if (key == 2) {
                    // 获得步数
                    sm = mGson.fromJson(resultStr, StepModel.class);
                    // Each step entry becomes a map with "code" and "step" keys, the form
                    // startMatchColor takes.
                    List<HashMap<String, String>> sjList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < sm.data.size(); i++) {
                        HashMap<String, String> stepMap = new HashMap<String, String>();
                        stepMap.put("code", sm.data.get(i).code);
                        stepMap.put("step", sm.data.get(i).step);
                        sjList.add(stepMap);
                    }
                    // The device runs every paste's step count. When it finishes, the history is
                    // saved and AlertAdjustFormulaDialog asks whether to fine-adjust.
                    deviceUtils.startMatchColor(sjList, new DeviceUtils.DeviceRunFinishListener() {
                        @Override
                        public void runFinish() {
                            ProjectUtils.showTip(FormulaAt.this, "配色完成");
                            final String weight = mEtkgprice.getText().toString();
                            // 保存配色历史
                            try{
                                // The history records the weight text, the per-kilogram price and
                                // the whole formula; a JSONException only shows a tip and the flow
                                // continues.
                                httpUtils.saveHistory(weight, mUnitPrice, fm);
                            }catch(JSONException e){
                                ProjectUtils.showTip(FormulaAt.this, "数据格式不正确，保存配色历史失败");
                            }
                            
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The start button comes back once the run ends so the user
                                    // can run the match again.
                                    mTvSartColor
                                            .setVisibility(View.VISIBLE);
                                    new AlertAdjustFormulaDialog(FormulaAt.this, R.style.MyDialog, weight, fm.data.sj).show();
                                }
                            });
                        }

                    });
                } else if (key == 4) {
                    // 检测色浆是否足够
                    cm = mGson.fromJson(resultStr, CheckSjModel.class);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The check runs on the main thread because a shortage opens a dialog;
                            // steps are only requested when every paste is sufficient.
                            mIsEnough = checkSjIsEnough();// 检测色浆是否足够
                            if (mIsEnough) {
                                getSteps();
                            }
                        }
                    });
                } else if (key == 5) {
                    // 汇报完了吐丝
                    BaseModel bm = mGson.fromJson(resultStr, BaseModel.class);
                    // Key 5 responses only show the server's message.
                    ProjectUtils.showTip(FormulaAt.this, bm.msg);
                }
                return null;
            }
        }.execute();
        // Started on both success and failure, so the refresh spinner is closed after either
        // outcome.
        new FinishRefresh().execute();
    }

    @Override
    public void onFailure(int key, HttpException error, String msg) {
        new FinishRefresh().execute();
    }

    /**
     * Accepts a weight only if it is non-blank, numeric, does not start with "0" or "." and does
     * not end with "."; so "6.5" passes while "0.5", ".5" and "6." fail.
     */
    private boolean checkKgStr() {
        String kgStr = mEtkgprice.getText().toString();
        if (StringUtils.isBlank(kgStr) || kgStr.indexOf("0") == 0 || kgStr.indexOf(".") == 0
                || kgStr.indexOf(".") == kgStr.length() - 1 || !StringUtils.isNumber(kgStr)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Goes back to MainActivity with the main fragment named as target, and finishes this
            // screen so it is not left on the back stack.
            case R.id.tv_reset_color:
                // 重新关于色获取配方
                Intent intent_pg = new Intent();
                intent_pg.setClass(this, MainActivity.class);
                Bundle b = new Bundle();
                b.putString("targetFmName", "mainFm");
                intent_pg.putExtras(b);

                startActivity(intent_pg);
                finish();
                break;
            case R.id.iv_check_price:
                if (!checkKgStr()) {
                    ProjectUtils.showTip(this, "请输入正确的KG重量,如:6.50");
                    return;
                } else {
                    fillKgText();
                }
                // Total price is the weight times the per-kilogram sum, for example 6.50 kg at
                // 12.30 gives "79.95"; the dialog shows the total and the per-kilogram price.
                Float kgPrice = Float.valueOf(mEtkgprice.getText().toString()) * mUnitPrice;
                Dialog dialog = new MyDialog4(this, R.style.MyDialog, "￥" + df.format(kgPrice), "￥"
                        + df.format(mUnitPrice));
                dialog.show();
                break;
            case R.id.tv_startcolor:
                MyAp mMyAp = (MyAp) getApplication();
                User user = mMyAp.getUser_2();
                String accesstoken = mMyAp.getAccessToken();
                // Starting a match needs the same login state as the history button.
                if (accesstoken == null || accesstoken.equals("") || user == null) {
                    ProjectUtils.accountExpire(this, getResources().getString(R.string.token_expire));
                    return;
                }
                if (!checkKgStr()) {
                    ProjectUtils.showTip(this, "请输入正确的KG重量,如:6.50");
                    return;
                }
                isAdjust = false;
                // Starts the chain: the response arrives under key 4, which checks stock and then
                // requests steps.
                httpUtils.checkSJ(fm);
                // The button is hidden for one second and then shown again from a Timer thread
                // through runOnUiThread, which blocks repeated taps during that second.
                mTvSartColor.setVisibility(View.GONE);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvSartColor.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, 1000);

                break;
            default:
                break;
        }
    }

    /**
     * Empty background work whose onPostExecute runs on the main thread, where the pull-to-refresh
     * view must be told the refresh is complete.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            mPullRefreshView.onRefreshComplete();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

    }

    /**
     * Rebuilds the rows and recomputes mUnitPrice from zero, so a refresh never adds to an old
     * sum; for example pastes with yl 0.2 at dj 50 and yl 0.1 at dj 30 give 10 + 3 = 13 per
     * kilogram.
     */
    private void setResultView() {
        mLinearLayout.removeAllViews();
        mUnitPrice = 0f;
        if (fm.data.sj.size() != 0) {
            for (int i = 0; i < fm.data.sj.size(); i++) {
                String ylStr = fm.data.sj.get(i).yl;
                String priceStr = mEtkgprice.getText().toString();
                // A blank weight is treated as 0, so every row shows an amount of "0".
                if (StringUtils.isBlank(priceStr)) {
                    priceStr = "0";
                }

                DevDataView devDataView = new DevDataView(FormulaAt.this, null, fm.data.sj.get(i).dh,
                        fm.data.sj.get(i).rgb, df.format(Float.valueOf(ylStr) * Float.valueOf(priceStr)),
                        fm.data.sj.get(i).is_enable);
                // 单位价格累加
                mUnitPrice += Float.valueOf(fm.data.sj.get(i).dj) * Float.valueOf(fm.data.sj.get(i).yl);

                mLinearLayout.addView(devDataView);
                mTvSartColor.setVisibility(View.VISIBLE);
            }
        }
    }

    private TipMsgDialog tipMsgDialog;
    private AdjustFormulaDialog adjustDialog;
    private List<Map<String, String>> adjustSj;

    /**
     * Sends one JSON object that maps each paste's device_num to its amount as a two-decimal
     * string, for example yl 0.5 at weight 6.5 gives "3.25"; pastes sharing a device_num keep only
     * the last amount, since put replaces the key.
     */
    private void getSteps() {
        JSONObject jsonObj = new JSONObject();
        for (int j = 0; j < fm.data.sj.size(); j++) {
            String amount = df.format(Float.valueOf(fm.data.sj.get(j).yl)
                    * Float.valueOf(mEtkgprice.getText().toString()).floatValue());
            try {
                jsonObj.put(fm.data.sj.get(j).device_num, amount);
            } catch (JSONException e) {
                ProjectUtils.showTip(this, getResources().getString(R.string.unknow_error));
            }
        }
        // The weight text is parsed without a blank check here; the start button path has already
        // passed checkKgStr.
        httpUtils.getSteps(jsonObj.toString());
    }

    /**
     * 检测色浆是否足够
     * 
     * @return 是否足够
     */
    public boolean checkSjIsEnough() {
        String weight = mEtkgprice.getText().toString();
        if (StringUtils.isBlank(mEtkgprice.getText().toString())) {
            weight = "0";
        }
        for (int i = 0; i < fm.data.sj.size(); i++) {
            String amount = df.format(Float.valueOf(fm.data.sj.get(i).yl) * Float.valueOf(weight));
            if (Float.valueOf(amount) >= Float.valueOf(fm.data.sj.get(i).capacity)) {
                String pasteCode = fm.data.sj.get(i).dh;
                AlertNotEnoughDialog alertDialog = new AlertNotEnoughDialog(this, R.style.MyDialog);
                alertDialog.mFormulaAt = this;
                alertDialog.highlightText = pasteCode;
                alertDialog.trailingText = amount;
                alertDialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Set to false when a normal match starts and to true when an adjustment run starts.
     */
    private Boolean isAdjust = false;

    /**
     * EventBus calls onEventAsync methods on a background thread, so each branch that touches
     * views posts to runOnUiThread; the weight is read once at the start and used by the branches
     * below.
     */
    public void onEventAsync(EventModel eventModel) {
        if (eventModel.getAction() == null)
            return;
        final String weight = mEtkgprice.getText().toString();
        String action = eventModel.getAction();
        if (action == "start_match") {// 开始配色
            getSteps();
        } else if (action == "runAllOk") {// 全部运行完毕
            // Forwards the all-done signal as a new event of type 1 for other subscribers.
            EventModel mEventModel = new EventModel();
            mEventModel.setType(1);
            EventBus.getDefault().post(mEventModel);
        } else if (action == "alert_adjust_formula") {// 显示Dialog
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The dialog is kept in adjustDialog because the confirm_adjust branch later
                    // updates its list after the device run.
                    adjustDialog = new AdjustFormulaDialog(FormulaAt.this, R.style.MyDialog, fm.data.sj, weight);
                    adjustDialog.setCanceledOnTouchOutside(false);
                    adjustDialog.show();
                }

            });
        } else if (action == "confirm_adjust") {// 再次开始配色
            // adjustSj is kept for the later add_my_formula action, so that action depends on a
            // confirm_adjust event having come first.
            adjustSj = eventModel.getSjList();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            List<HashMap<String, String>> sjList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < adjustSj.size(); i++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                // Entries are matched to pastes by position, so the i-th adjusted entry drives the
                // i-th paste's device; the step is curSet times Constant.ADJUST_STEP, sent as a
                // decimal string.
                hm.put("code", fm.data.sj.get(i).device_num);
                hm.put("step", "" + Float.valueOf(adjustSj.get(i).get("curSet")) * Constant.ADJUST_STEP);
                sjList.add(hm);
            }
            isAdjust = true;
            deviceUtils.startMatchColor(sjList, new DeviceUtils.DeviceRunFinishListener() {
                @Override
                public void runFinish() {
                    ProjectUtils.showTip(FormulaAt.this, "微调完成");

                    // 点击确认
                    EventModel mEventModel = new EventModel();
                    mEventModel.setAction("alert_add_my_formula");
                    // After the run each row's offset is folded into its value and reset, for
                    // example curValue 2.5 with curSet 0.3 becomes curValue "2.8" and curSet "0",
                    // so a further adjustment starts from the new amount.
                    for (int i = 0; i < adjustDialog.mStringList.size(); i++) {
                        Map<String, String> map = adjustDialog.mStringList.get(i);
                        DecimalFormat df = new DecimalFormat("#.##");
                        String newValue = df.format(Float.valueOf(map.get("curValue"))
                                + Float.valueOf(map.get("curSet")));
                        adjustDialog.mStringList.get(i).put("curValue", newValue);
                        adjustDialog.mStringList.get(i).put("curSet", "0");
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adjustDialog.mCustomAdapter.notifyDataSetChanged();
                        }

                    });
                    // Posting alert_add_my_formula brings the flow back into this method, which
                    // then asks whether to save the adjusted formula.
                    EventBus.getDefault().post(mEventModel);
                }

            });
        } else if (action == "alert_add_my_formula") {
            // 点击确认完成
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertAddMyFormulaDialog alertAddDialog = new AlertAddMyFormulaDialog(FormulaAt.this, R.style.MyDialog);
                    alertAddDialog.setCanceledOnTouchOutside(false);
                    alertAddDialog.show();
                }

            });
        } else if (action == "add_my_formula") {
            // 获取需要增加的数据
            try {
                // Each saved amount is curSet plus the drift of curValue from value, for example
                // curSet 0.3, curValue 2.8 and value 2.5 give 0.6, stored under "set" in the same
                // map.
                for (int i = 0; i < adjustSj.size(); i++) {
                    DecimalFormat df = new DecimalFormat("#.##");
                    String curSet = df.format(Float.valueOf(adjustSj.get(i).get("curSet")));
                    String curValue = df.format(Float.valueOf(adjustSj.get(i).get("curValue")));
                    String value = df.format(Float.valueOf(adjustSj.get(i).get("value")));
                    String resultStr = df.format(Float.valueOf(curSet)
                            + (Float.valueOf(curValue) - Float.valueOf(value)));
                    adjustSj.get(i).put("set", resultStr);
                }
                // A JSONException from building the request only shows a format tip; nothing is
                // saved.
                httpUtils.addMyFormula(fm.data.id, weight, adjustSj);
            }catch(JSONException e){
                ProjectUtils.showTip(this, "参数格式不正确");
            }
            
        } else if (action == "tip_close_box") {
            // 提示合下物料箱
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TipCloseBoxDialog tipDialog = new TipCloseBoxDialog(FormulaAt.this, R.style.MyDialog);
                    tipDialog.show();
                }

            });
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding this finished activity and sending it further
        // actions.
        EventBus.getDefault().unregister(this);
    }
}
