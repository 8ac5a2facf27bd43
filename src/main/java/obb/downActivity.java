package obb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.gs5.alglobal.R;

import org.cocos2dx.lua.AppActivity;

public class downActivity extends Activity implements IDownloaderClient {

    private Activity mActivity = null;
    private IStub mDownloaderClientStub;

    /**
     * Counts permission requests in this launch. onCreate resets it, and after two denials the app
     * exits.
     */
    private static int count = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        count = 0;
        setContentView(R.layout.downloader_ui);
        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setVisibility(View.GONE);
        ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar);
        progressbar.setVisibility(View.GONE);

        // Without storage permission the download starts from onRequestPermissionsResult instead.
        // isDownFile is set here only when permission is already held.
        if (isObbFileWithPermission()) {
            isDownFile = true;
            starObbTask();
        }

    }

    public void toGameActivity() {
        startGameActivity();
    }

    private void startGameActivity() {
        try {
            // Reuses the launching intent so its extras reach AppActivity.
            Intent intent = this.getIntent();
            if (intent == null) {
                intent = new Intent(this, AppActivity.class);
            }
            intent.setClass(this, AppActivity.class);
            this.startActivity(intent);
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void starObbTask() {
        // The notification opens this activity again. CLEAR_TOP avoids stacking extra copies.
        Intent notifierIntent = new Intent(this, downActivity.class);
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // 判断是否需要进行Apk Expansion(OBB扩展包)的下载
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    pendingIntent, ObbDownloadService.class);
            // The stub exists only when a download is needed. Otherwise onResume and onStop skip
            // it and no progress UI is shown.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                        ObbDownloadService.class);
                initProgress("Downloading expansion files");
            } else {
                toGameActivity();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initProgress(String obbStr) {

        // 显示进度条
        TextView textView = (TextView) findViewById(R.id.textView);
        String str = obbStr + ":0%";
        textView.setText(str);
        textView.setVisibility(View.VISIBLE);

        // 设置进度条
        ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar);
        progressbar.setMax(100);
        progressbar.setProgress(0);
        progressbar.setVisibility(View.VISIBLE);
    }

    private final Handler connectHandler = new Handler();

    public void onResume() {
        // Connects one second after resume. onStop removes a connect that has not run yet.
        connectHandler.postDelayed(new Runnable() {
            public void run() {
                //开始链接
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.connect(mActivity);
                }
            }
        }, 1000);
        super.onResume();
    }

    public void onStop() {
        //断开链接
        connectHandler.removeCallbacksAndMessages(null);
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    /**
     * Связать мессенджеры (смотреть текущее состояние подключение）*/
    @Override
    public void onServiceConnected(Messenger m) {
        // A toast is shown instead of linking when no download stub was created.
        if (mDownloaderClientStub == null) {
            Toast.makeText(this,"mDownloaderClientStub为null", Toast.LENGTH_SHORT).show();
        } else {
            // Registers this client's messenger so the service sends state and progress updates
            // here.
            mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
            mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        switch (newState) {
            case IDownloaderClient.STATE_COMPLETED:
                //下载完成，开始游戏
                if (isDownFile) {
                    isDownFile = false;
                    toGameActivity();
                }
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                downloadFail("Client version too low, please download the latest client version manually");
                break;
            case IDownloaderClient.STATE_FAILED:
                downloadFail("Download failed... ");
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progressInfo) {
        //获取进度条 并设置进度 百分比
        ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar);
        // The float cast avoids integer division: 250 of 1000 bytes gives 25. A zero total would
        // give a non-finite float, which the int cast turns into 0.
        int num = (int) ((float) progressInfo.mOverallProgress / progressInfo.mOverallTotal * 100);
        progressbar.setProgress(num);
        TextView textView = (TextView) findViewById(R.id.textView);
        String str = "Downloading expansion files:" + num + "%";
        textView.setText(str);
    }

    private int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1; // your preferred code here
    private IDownloaderService mRemoteService;
    private Boolean isDownFile = false;

    /**
     * 文件写入权限的判断
     */
    private Boolean isObbFileWithPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Open relevant permissions to use this application normally", Toast.LENGTH_SHORT).show();
            }
            //再次判断 统计request下的次数，超过两次权限不在进行弹窗，直接提示关闭app
            count++;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }


    /**
     * 下载失败的弹框
     * @param str*/
    public void downloadFail(String str) {

        // Any failure is final: confirming the dialog terminates the process.
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(mActivity);
        normalDialog.setMessage(str);
        normalDialog.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        normalDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("requestCode","requestCode: "+requestCode);
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // we have the permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Starts the download only when onCreate did not, since isDownFile stays false
                // when permission was missing there.
                if (!isDownFile) {
                    isDownFile = true;
                    starObbTask();
                }
            }else {
                //是否选择禁止权限
                if (count < 2) {
                    //弹窗的第一次不勾选
                    isObbFileWithPermission();
                }else {
                        Toast.makeText(this,R.string.permisssion_code,Toast.LENGTH_LONG).show();
                        System.exit(0);
                }

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
