/*
 * Shows an Android screen that searches for printers and lets the user pick one or add a network
 * printer by IP and port. onCreate wires up the list, the status views, the loading dialog and a
 * PrinterPresenter, then calls startSearch. startSearch checks runtime permissions, and on Android
 * 6 to 11 that location is on, before asking the presenter to search. Results arrive through the
 * PrinterSearchListener callbacks and go into the adapter. Tapping a row asks the presenter to
 * connect, and a successful onConnectResult closes the screen; the progress bar, status icon and
 * status text are switched together to show searching or stopped.
 */
package com.prideza.sdk2.ui;

import app.printer.AddressInputDialog;
import app.printer.LayoutIds;
import printer.LoadingDialog;
import app.printer.PrinterFinder;
import printer.PrinterListAdapter;
import app.printer.PrinterPresenter;
import printer.PrinterView;
import app.printer.StringIds;
import app.printer.ViewIds;

import info.BluetoothPrinterInfo;
import info.NetworkPrinterInfo;
import info.SerialPortPrinterInfo;
import info.UsbDeviceInfo;
import info.UsbPrinterInfo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 打印机连接界面，可以扫描打印机和手动添加网口打印机设备地址
 */
public class PrinterConnectActivity extends Activity implements AdapterView.OnItemClickListener, PrinterView, PrinterFinder.PrinterSearchListener
{

    /**
     * When progressBar is visible a search is treated as running, and clickSearch uses that to
     * decide whether to stop or restart.
     */
    public ListView listView;
    public ProgressBar progressBar;
    public ImageView statusIcon;
    public TextView statusText;

    public LoadingDialog loadingDialog;
    /**
     * Created in onCreate from this activity; it is used for searching, connecting and stopping,
     * and released in onDestroy.
     */
    public PrinterPresenter searchController;
    public PrinterListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.printerConnect);
        //显示当前的蓝牙打印机状态

        listView = findViewById(ViewIds.printerList);
        progressBar = findViewById(ViewIds.searchProgress);
        statusIcon = findViewById(ViewIds.searchIcon);
        statusText = findViewById(ViewIds.searchStatus);

        // The adapter is attached before startSearch runs, so the search callbacks already have a
        // list to fill.
        adapter = new PrinterListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadingDialog = new LoadingDialog(this, getString(StringIds.loadingMessage));

        searchController = new PrinterPresenter(this, this);

        // Search starts as soon as the screen is created; the user can stop or restart it through
        // clickSearch.
        startSearch();
    }

    //检查权限并开始搜索
    public final void startSearch()
    {
        // Below Android 6 permissions are granted at install time, so the search starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        { //运行时权限处理
            String[] permissions;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {// 安卓12 及以上写法
                 // Android 12 and later need the dedicated Bluetooth scan and connect permissions
                 // as well as fine location.
                 permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION};
            }
            else // 安卓6到安卓11边上都可以用到
            {
                permissions = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION};
                //校验一下是否打开定位，不打开定位搜不到蓝牙设备
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // A null LocationManager counts as location being off.
                boolean gps = (lm != null) && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network = (lm != null) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // With both providers off the search is abandoned: the dialog offers the location
                // settings screen and the status views show stopped.
                if (!gps && !network)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrinterConnectActivity.this);
                    builder.setTitle("请打开定位功能").setMessage("安卓6以上需要启用定位功能后才能连接蓝牙").setPositiveButton("去打开", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).show();
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusText.setText(StringIds.searchStopped);
                    return;
                }
            }

            // If any one permission is missing, the whole set is requested with code 100, and the
            // search continues in onRequestPermissionsResult.
            for (String permission : permissions)
            {
                int granted = checkSelfPermission(permission);
                if (granted != PackageManager.PERMISSION_GRANTED)
                {
                    //需要先打开权限
                    requestPermissions(permissions, 100);
                    return;
                }
            }
        }
        //直接搜索蓝牙
        searchController.searchPrinters(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults decides the outcome; an empty array, as when the
        // request is interrupted, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            //成功的话就开始扫描
            searchController.searchPrinters(this);
        }
        else
        {
            //给出提示，没有获取到这个权限无法搜索连接蓝牙
            Toast.makeText(this, StringIds.permissionDenied, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusText.setText(StringIds.searchStopped);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The printer in the tapped row goes to the presenter, and the outcome comes back through
        // onConnectResult.
        searchController.connectDevice(adapter.getItem(position));
    }

    @Override
    public void onConnectResult(boolean success)
    {
        // On success the screen closes; on failure it stays open so another printer can be tried.
        if (success)
        {
            finish();
        }
        else
        {
            Toast.makeText(this, StringIds.connectFailed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading()
    {
        // showLoading and hideLoading also flip the status views, so the presenter's loading state
        // and the search indicator stay in step.
        loadingDialog.show();
        progressBar.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        statusText.setText(StringIds.searching);
    }

    @Override
    public void hideLoading()
    {
        loadingDialog.dismiss();
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusText.setText(StringIds.searchStopped);
    }

    public void clickAdd(View view)
    {
        // The printersdk preferences keep the last manually entered IP and port; the defaults
        // shown here apply the first time.
        SharedPreferences sharedPreferences = getSharedPreferences("printersdk", MODE_PRIVATE);
        String ip = sharedPreferences.getString("wifi_device_ip", "192.168.123.100");
        int port = sharedPreferences.getInt("wifi_device_port", 9100);
        //ip和端口默认为上次保存的值
        new AddressInputDialog(this,ip,port).setListener(new AddressInputDialog.AddressListener()
        {
            @Override
            public void onAddressInput(String ip, int port)
            {
                // The address is saved and listed only after the dialog reports one.
                saveWifiPrinter(ip,port);
            }
        }).show();
    }
    public void saveWifiPrinter(String ip ,int port)
    {
        NetworkPrinterInfo networkPrinterInfo = new NetworkPrinterInfo();
        networkPrinterInfo.setIp(ip);
        networkPrinterInfo.setPort(port);
        // The address is formed as ip:port from the two entered values.
        networkPrinterInfo.setAddress(ip+":"+port);
        //保存自己添加的ip和端口
        SharedPreferences sharedPreferences = getSharedPreferences("printersdk", MODE_PRIVATE);
        // Each value is saved by its own apply call, which writes asynchronously.
        sharedPreferences.edit().putString("wifi_device_ip", ip).apply();
        sharedPreferences.edit().putInt("wifi_device_port", port).apply();
        adapter.addItem(networkPrinterInfo);
        adapter.notifyDataSetChanged();
    }
    public void clickBack(View view)
    {
        // Any running search is stopped before the screen closes.
        searchController.stopSearch();
        finish();
    }

    public void clickSearch(View view)
    {
        // The visibility of the progress bar is the only record of whether a search is running, so
        // it decides between stopping and restarting.
        if (progressBar.getVisibility() == View.VISIBLE)
        {
            progressBar.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusText.setText(StringIds.searchStopped);
            searchController.stopSearch();
        }
        else
        {
            progressBar.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            statusText.setText(StringIds.searching);
            // Earlier results are cleared from both the list and the screen before the new search
            // fills them again.
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            startSearch();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismisses the loading dialog and lets the presenter release its resources when the
        // screen is destroyed.
        loadingDialog.dismiss();
        searchController.release();
    }

    @Override
    public void onSearchSerialPortPrinter(SerialPortPrinterInfo serialPortPrinterInfo)
    {
        adapter.addItem(serialPortPrinterInfo);
    }

    @Override
    public void onSearchNetworkPrinter(NetworkPrinterInfo networkPrinterInfo)
    {
        adapter.addItem(networkPrinterInfo);
    }

    @Override
    public void onSearchBluetoothPrinter(BluetoothPrinterInfo bluetoothPrinterInfo)
    {
        System.out.println("onSearchBluetoothPrinter");
        //名字为空可以直接过滤掉
        if(!TextUtils.isEmpty(bluetoothPrinterInfo.getDevice().getName()))
        {
            // Only devices with a non-empty name reach this line; TextUtils.isEmpty also treats a
            // null name as empty.
            adapter.addItem(bluetoothPrinterInfo);
        }
    }

    @Override
    public void onSearchUsbPrinter(UsbDeviceInfo usbDeviceInfo)
    {
        adapter.addItem(usbDeviceInfo);
    }

    @Override
    public void onSearchUsbPrinter(UsbPrinterInfo usbPrinterInfo)
    {
        adapter.addItem(usbPrinterInfo);
    }
    @Override
    public void onSearchCompleted()
    {
        // Completion resets the indicators to stopped, the same as a manual stop.
        Toast.makeText(this, StringIds.searchCompleted, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusText.setText(StringIds.searchStopped);
        System.out.println("onSearchCompleted");
    }

}
