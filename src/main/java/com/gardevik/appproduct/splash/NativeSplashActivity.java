package com.gardevik.appproduct.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.util.dialog.PolicyCenterDialog;
import cn.talrolor.lib.util.prefs.PrefsUtil;

import com.gardevik.appproduct.activity.AgreementActivity;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.model.GotoMainPageEvent;
import com.gardevik.hyzmvp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The launcher. On the first start it asks the privacy consent; accepting stores pref "policy"
 * (Bugly and X5 wait for it) and goes on to the home screen, declining leaves the app. Later
 * starts go straight on.
 */
public class NativeSplashActivity extends FragmentActivity implements PolicyCenterDialog.PolicyChoiceListener {

    private PolicyCenterDialog policyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (PrefsUtil.getBoolean(this, "policy", false)) {
            goMainPage();
        } else {
            policyDialog = new PolicyCenterDialog(this, getString(R.string.app_policy_title), null, this);
            policyDialog.show();
        }
    }

    @Override
    public void onChoice(String choice) {
        if ("ok".equals(choice)) {
            PrefsUtil.putBoolean(this, "policy", true);
            policyDialog.dismiss();
            goMainPage();
        } else if ("cancel".equals(choice)) {
            policyDialog.dismiss();
            finish();
        } else {
            // "user" opens the user agreement (type 1), "privacy" the privacy policy
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type", "user".equals(choice) ? "1" : "2");
            startActivity(intent);
        }
    }

    private void goMainPage() {
        startActivity(new Intent(this, HomeActivity.class));
        EventBus.getDefault().post(new GotoMainPageEvent());
        finish();
    }
}
