/*
 * Shows a list of the user's past colour matches. After the views are bound, init fills the list
 * with three identical sample entries built from fixed values and attaches an adapter to display
 * them.
 */
package com.zenmerix.youneng;

import android.widget.ListView;
import android.widget.TextView;

import com.zenmerix.youneng.adapter.MyMatchColorHistoryAdapter;
import com.zenmerix.youneng.bean.MyMacthColorHistoryBean;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.list_item_my_match_color_history)
public class MyMatchColorHistroryActivity extends BaseActivity {
    @ViewById
    ListView lisPtaste;
    @ViewById
    TextView txtCompany;
    @ViewById
    TextView txtBrand;
    @ViewById
    TextView txtProduct;
    @ViewById
    TextView txtColorCategory;
    @ViewById
    TextView txtColorCode;
    @ViewById
    TextView txtLastTime;

    @AfterViews
    void init() {
        List<MyMacthColorHistoryBean> itemBeanList = new ArrayList<>();
        for (int i = 0; i <3; i++) {
            itemBeanList.add( new MyMacthColorHistoryBean(0x55555555,"S811D","238(+12)ml"));
        }
        lisPtaste.setAdapter(new MyMatchColorHistoryAdapter(this,itemBeanList));
    }
}
