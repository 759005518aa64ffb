package com.eltavel.library.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.eltavel.library.ioc.ViewUtils;
import com.eltavel.library.permission.EasyPermission;

/**
 * Activity模板：setRootView、注入控件、initTitle、initView、initData
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Dialog dg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        dg = progressDialog;
        setRootView();
        ViewUtils.inject(this);
        initTitle();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        cancelDialog();
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    protected abstract void setRootView();

    protected abstract void initTitle();

    protected abstract void initView();

    protected abstract void initData();

    protected void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void showDiaLog() {
        if (!dg.isShowing()) {
            dg.show();
        }
    }

    protected void cancelDialog() {
        if (dg.isShowing()) {
            dg.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
