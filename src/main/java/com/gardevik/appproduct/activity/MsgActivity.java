package com.gardevik.appproduct.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gardevik.appproduct.frament.MessageFrament;
import com.gardevik.hyzmvp.R;

/**
 * The messages screen opened from the bid-list home: the messages tab's fragment on its own.
 */
public class MsgActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.msg_container_fl, new MessageFrament())
                    .commitAllowingStateLoss();
        }
    }
}
