package com.zenmerix.youneng;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerix.youneng.device.Dispenser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen in the manifest opens; the connect dialog shows its rows. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyManifestActivityOpens() throws Exception {
        logIn("demo");
        app.getTag().colorBoardColor = "FF0000"; // FormulaAt shows the colour board picked before it
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(info.name, a.getWindow().getDecorView().isShown());
        }
        // ColorHistoryAt shares activity_colorhistory with MyColorAt's lists: its title and list show
        ColorHistoryAt history = Robolectric.buildActivity(ColorHistoryAt.class).setup().get();
        TextView title = history.findViewById(R.id.tv_title);
        assertEquals("配色历史", title.getText().toString());
        assertTrue(title.isShown() && history.findViewById(R.id.lv_colorhis).isShown());
        // MyColorAt: each tab shows its own list
        MyColorAt my = Robolectric.buildActivity(MyColorAt.class).setup().get();
        android.view.ViewGroup lists = my.findViewById(R.id.mycolor_container);
        int[] tabs = {R.id.tv_tab_history, R.id.tv_tab_formula, R.id.tv_tab_history};
        for (int i = 0; i < 3; i++) {
            click(my, tabs[i]);
            assertEquals(i != 1, lists.getChildAt(0).findViewById(R.id.pull_refresh).isShown());
            if (i > 0) assertEquals(i == 1, lists.getChildAt(1).findViewById(R.id.pull_refresh).isShown());
        }
    }

    @Test
    public void connectDialogShowsBondedAndFoundRows() throws Exception {
        Dispenser.registerBonded("98:D3:31:00:00:01");
        Robolectric.buildActivity(ConnectAt.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertRowShown(dialog, R.id.myBluetooth);
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(phone).setName("Phone");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        assertRowShown(dialog, R.id.myBluetooth);
        assertRowShown(dialog, R.id.otherBluetooth);
        assertTrue(dialog.findViewById(R.id.confirmBtn).getHeight() > 0);
    }

    private void assertRowShown(Dialog dialog, int list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView lv = dialog.findViewById(list);
        View row = lv.getChildAt(0);
        assertTrue(row.getHeight() > 0 && row.getBottom() <= lv.getHeight());
    }
}
