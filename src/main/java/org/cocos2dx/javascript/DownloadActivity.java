/*
 * Asks for external-storage permission, shows a white splash view, and then checks whether the
 * expansion (OBB) file for the installed version code is in the app's OBB directory. If the file
 * is missing and the downloader library reports that a download is required, it binds a client
 * stub to SampleDownloaderService, lays a progress view over the splash and updates a percentage
 * label as progress arrives. Full progress or a state change to 5 runs the same check again. When
 * the file exists or no download is required, the process kills itself. Permission answers lead
 * back into that check, or into dialogs that end the app.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renreno.fzds.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implementing IDownloaderClient lets the downloader stub deliver service-connection, state and
 * progress callbacks to this activity.
 */
public class DownloadActivity extends Activity implements IDownloaderClient {

    /**
     * Proxy to the download service, built in onServiceConnected from the messenger the stub
     * receives.
     */
    private IDownloaderService mRemoteService;
    private static int mImageIndex = 0;
    private InputStream splashFile = null;
    private AssetManager mAssets = null;
    private String[] mImages = null;
    private boolean isDenied = false;
    /**
     * Created in goToGameActivity. onResume reconnects it and onStop disconnects it, and each new
     * creation first disconnects the previous stub, so only one stays bound.
     */
    IStub mDownloaderClientStub = null;
    /**
     * Found only after the downloader layout is added in goToGameActivity; onDownloadProgress
     * writes to it, so progress is expected to arrive only after that point.
     */
    TextView download_percent = null;

    /**
     * Ends the splash phase by running the OBB check at once; onCreate calls it in the same pass,
     * without waiting for the permission answer.
     */
    private void endFlash() {
        goToGameActivity();
    }

    /**
     * Re-entered from onCreate, from permission results, from full progress and from state 5, so
     * each call repeats the file check before it acts.
     */
    private void goToGameActivity() {
        if (!obbFileIsExist()) {
            // The pending intent reopens this activity with new-task and clear-top flags and is
            // handed to the download service so it can bring the user back here.
            Intent notifierIntent = new Intent(this, getClass());
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Kept when the package lookup throws; it differs from NO_DOWNLOAD_REQUIRED, so a
            // failed lookup still falls into the download branch.
            int startResult = -9999;
            try {
                startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                        SampleDownloaderService.class);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // Drops any earlier stub before making a new one, since this method may run
                // several times.
                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.disconnect(this);
                }
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                        SampleDownloaderService.class);
                // Connecting binds to the service, after which onServiceConnected fires with the
                // service's messenger.
                mDownloaderClientStub.connect(this);
                LinearLayout downloaderView = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.downloader_ui, null);
                // Added on top of the splash rather than replacing it, so both views stay in the
                // window.
                addContentView(downloaderView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                download_percent = (TextView) findViewById(R.id.download_percent);
            } else {
                Log.e("hsh", "obbFileIsExist");
                // No download is needed here, so the process ends itself instead of opening
                // another screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            Log.e("hsh", "obbFileIsExist");
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }


    /**
     * Immersive sticky mode with hidden navigation exists only from KitKat (API 19) on; older
     * versions keep their bars.
     */
    private void hideVirtualButtons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * If both storage permissions are already held, it still issues a platform request for write
     * access with code 1, whose answer comes back through onRequestPermissionsResult. Otherwise
     * EasyPermissions asks for both, with code 110 and the given rationale text.
     */
    private void myRequetPermission() {
        final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            EasyPermissions.requestPermissions(this, "需要读取SD卡权限，否则无法进行游戏！", 110, perms);
        }
    }

    /**
     * True when a file exists at the expected OBB path; the check goes by name only, not by size
     * or content.
     */
    private boolean obbFileIsExist() {
        String _path = getVirtualObbFileFullpath();
        File file = new File(_path);
        if(file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the name from the installed version code and the package name, e.g. version 12 of
     * package a.b gives main.12.a.b.obb. If the lookup fails, it logs the stack trace and returns
     * the starting value.
     */
    public String getObbFileName() {
        String fileName = "";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            fileName = "main." + packageInfo.versionCode + "." + this
                    .getPackageName() + ".obb";
            Log.e("obb===fileName===", fileName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    @SuppressLint("NewApi")
    public String getVirtualObbFileFullpath() {
        // Joins the app's OBB directory with the version-specific name; getObbDir was added in API
        // 11, which the NewApi suppression covers.
        String _path = this.getObbDir().getPath() + "/" + getObbFileName();
        Log.e("obb===_path===", _path);
        return _path;
    }


    /**
     * Only logs, so calling it never closes the activity.
     */
    @Override
    public void onBackPressed() {
        System.out.println("按下了back键   onBackPressed()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content is added, since window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The request is asynchronous, so the rest of onCreate runs before any answer arrives.
        myRequetPermission();
        LinearLayout splashView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sy_splash, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashView.setBackgroundColor(Color.WHITE);
        addContentView(splashView, params);
        endFlash();
        hideVirtualButtons();
    }


    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        double cur = progress.mOverallProgress;
        double all = progress.mOverallTotal;
        // Example: 250 of 1000 gives 0.25, shown as 25.00%. The pattern keeps at least one integer
        // digit and two decimals, so 0.005 shows as 0.50%.
        double percent = (cur / all);
        DecimalFormat df = new DecimalFormat("######0.00");

        Log.e("hsh", "cur = " + cur + " , all = " + all + " , percent = " + percent);
        String percentStr = df.format(percent * 100) + "%";
        download_percent.setText(percentStr);
        // Reaching the whole total re-runs the check, which ends the process once the file is
        // present.
        if(percent >= 1) {
            goToGameActivity();
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.e("hsh", "xxxxxxxxx222  newState = " + newState);
        // Any state other than 5 is only logged.
        if (newState == 5) {
            goToGameActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the app at once by killing the process, without going through
            // onBackPressed.
            android.os.Process.killProcess(android.os.Process.myPid());   //获取PID
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty permissions array, as from an interrupted request, is ignored. If grantResults
        // is empty, the flag stays true and the OBB check runs.
        if(permissions.length != 0) {
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
            }

            // Each permission in the answer is sorted into granted, blocked from asking again, or
            // plainly denied.
            if (!isAllGranted) {

                boolean isSetAllowed = false;
                // Captured before the loop, so a second denial in the same answer does not exit
                // right after the first denial has opened the dialog. Example: WRITE and READ both
                // denied on the first answer gives one dialog and no exit.
                boolean wasDenied = this.isDenied;

                for(String string:permissions){
                    // With no rationale to show, the permission is either granted or, if still
                    // refused, counted as blocked, which leads to the settings dialog below.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, string)){
                        if (ActivityCompat.checkSelfPermission(this,string)== PackageManager.PERMISSION_GRANTED){
                            Log.e("allowed",string);
                            if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(string)) {
                                // Only a granted read permission restarts the check.
                                goToGameActivity();
                            }
                        }else{
                            Log.e("set to never ask again", string);
                            isSetAllowed = true;
                        }
                    }else {
                        Log.e("denied", string);
                        // isDenied lets the rationale dialog appear once; a denial in a later
                        // answer finishes and exits. The retry asks only for READ_EXTERNAL_STORAGE.
                        if (!this.isDenied) {
                            this.isDenied = true;
                            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请求访问权限")//设置提示框的标题
                                    .setMessage("要进入游戏，您需要允许访问某些权限.")//设置要显示的信息
                                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {//为提示框添加确定按钮,并添加监听器

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            ActivityCompat.requestPermissions(DownloadActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                                        }
                                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownloadActivity.this.finish();
                                    System.exit(0);
                                }
                            }).setCancelable(false).create().show();
                        } else if (wasDenied) {
                            DownloadActivity.this.finish();
                            System.exit(0);
                        }
                    }
                }
                // Shown at most once per answer, however many permissions are blocked. Either
                // button ends the app; the positive one first opens this app's system settings
                // page.
                if(isSetAllowed) {
                    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请求访问权限")//设置提示框的标题
                            .setMessage("请选择设置 - 权限 - 启用内存和SD卡进入游戏.")//设置要显示的信息
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {//为提示框添加确定按钮,并添加监听器

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent (Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts( "package" , DownloadActivity.this.getPackageName(), null )) ;
                                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK) ;
                                    DownloadActivity.this .startActivity(intent);
                                    DownloadActivity.this.finish();
                                    System.exit(0);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadActivity.this.finish();
                            System.exit(0);
                        }
                    }).setCancelable(false).create().show();
                }
            } else {
                // Every result was granted, so the OBB check runs.
                goToGameActivity();
            }
        }
    }


    @Override
    protected void onResume() {
        // Pairs with the disconnect in onStop, so the stub is bound only between resume and stop.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        Log.e("hsh", "xxxxxxxxx111");
        // The proxy wraps the service's messenger; sending the stub's messenger registers this
        // activity to receive progress and state updates.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }
}
