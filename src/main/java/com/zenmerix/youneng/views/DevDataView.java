/*
 * Row view for one device: it inflates list_item_4_layout into itself, then shows the device
 * number, a color swatch and a volume whose text color follows the enabled flag.
 */
package com.zenmerix.youneng.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerix.youneng.R;

public class DevDataView extends LinearLayout {

    TextView tvDevnum;
    TextView tvDevcolor;
    TextView tvDevml;

    /**
     * 显示一台设备的编号、颜色和容量
     */
    public DevDataView(Context context, AttributeSet attrs, String devNum, String color, String ml, String isEnable) {
        super(context , attrs );

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, the layout's children are added to this LinearLayout and the returned
        // view is this layout itself.
        View convertView = mInflater.inflate(R.layout.list_item_4_layout, this);
        tvDevnum = (TextView) convertView.findViewById(R.id.tv_devnum);
        tvDevcolor = (TextView) convertView.findViewById(R.id.tv_devcolor);
        tvDevml = (TextView) convertView.findViewById(R.id.tv_devml);

        // "y" turns the volume text red and "n" grey; any other value keeps the layout's color,
        // and a null isEnable throws NullPointerException.
        if(isEnable.equals("y")){
            tvDevml.setTextColor(Color.RED);
        }else if(isEnable.equals("n")){
            tvDevml.setTextColor(Color.parseColor("#858585"));
        }

        tvDevnum.setText(devNum);
        // The swatch's background must be a GradientDrawable, such as a shape drawable, or this
        // cast throws ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) tvDevcolor.getBackground();
        // color is a hex color without "#", e.g. "FF0000" gives red; an invalid value throws
        // IllegalArgumentException.
        gradientDrawable.setColor(Color.parseColor("#"+color));
        tvDevml.setText(ml);



    }
}
