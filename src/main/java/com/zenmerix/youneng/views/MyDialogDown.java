/*
 * Update dialog that downloads an APK as soon as it is created, shows progress, and opens the
 * system installer once the file passes a package-name and signature check. onCreate picks the
 * target file and starts the xUtils download, whose callbacks update the status text. The returned
 * handler lets the cancel button stop the transfer. Only the constructor taking url and version
 * sets mContext, mUrl and mVersion, which onCreate and the callbacks rely on.
 */
package com.zenmerix.youneng.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenmerix.youneng.R;

import java.io.File;
import java.util.Arrays;

/**
 * 版本下载提示对话框
 *
 * tv_downstatus 显示状态信息TextView控件的id
 * dialog_download_button_cancel 取消的按钮
 */
public class MyDialogDown extends Dialog implements View.OnClickListener {

    TextView mTv;
    Button mBt;
    Context mContext;
    String mUrl;
    String mVersion;
    Activity mActvity;

    public MyDialogDown(Context context) {
        super(context);
        // context must be an Activity, because the cast throws ClassCastException otherwise;
        // mActvity supplies the cache directory fallback.
        mActvity = (Activity) context;
    }

    public MyDialogDown(Context context, int theme, String url, String version) {
        super(context, theme);
        mContext = context;
        mUrl = url;
        mVersion = version;
        mActvity = (Activity) context;

    }

    public MyDialogDown(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);
        mActvity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_down);
        mTv = (TextView) findViewById(R.id.tv_downstatus);
        mBt = (Button) findViewById(R.id.dialog_download_button_cancel);
        mBt.setOnClickListener(this);

        http = new HttpUtils();


        // The APK goes to the external storage root when it is writable and otherwise to the app's
        // cache directory, named from the version, e.g. version "2.1" gives youneng2.1.apk.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        boolean isCanWrite = new File(path).canWrite();

        String finalLoc = "";

        if (isCanWrite) {
            finalLoc = path + "/youneng" + mVersion + ".apk";
        } else {
            File cacheDir = mActvity.getCacheDir();
             finalLoc = cacheDir + "/youneng" + mVersion + ".apk";
        }

        final String finalFile = finalLoc;

       // The handler is kept so onClick can cancel the transfer.
       handler = http.download(mUrl, finalLoc, true, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                // A file whose package or signing certificates differ from this app's is deleted,
                // and the dialog closes without starting the installer.
                if (!hasSameSigner(finalFile)) {
                    new File(finalFile).delete();
                    dismiss();
                    return;
                }

                mTv.setText(mContext.getString(R.string.update_finish));
                /**
                 * 监听只要一下载完成，立刻安装
                 */
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with the package-archive MIME type hands the file to the system
                // installer.
                intent.setDataAndType(Uri.fromFile(new File(finalFile)), "application/vnd.android.package-archive");
                mContext.startActivity(intent);

            }

            @Override
            public void onStart() {
                mTv.setText(mContext.getString(R.string.update_loading));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                /**
                 * total /文件总大小
                 * current/当前下载的大小
                 */
                mTv.setText(mContext.getString(R.string.update_loading) + current + "/" + total);
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                // The dialog stays open showing the failure message until the user cancels.
                mTv.setText(msg);

            }
        });
    }

    /**
     * Cancels the running download, then closes the dialog; handler is set in onCreate, which runs
     * before any click.
     */
    @Override
    public void onClick(View v) {

        /**
         * 打断下载进程
         */
        handler.cancel();
        dismiss();

    }

    HttpUtils http;
    HttpHandler handler;


    /**
     * Returns false when the archive can't be read, has no signatures or has another package name;
     * otherwise it compares the archive's signature array with the installed app's, element by
     * element in order, and treats a missing installed package as a mismatch.
     */
    private boolean hasSameSigner(String apkPath) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    private boolean existSDCard() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }


}
