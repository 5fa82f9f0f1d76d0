/*
 * Sets up the start screen: it shows the layout, sends the pick-photo button to the photo list
 * screen, and fetches notifications into the count view only when a user id is stored.
 */
package com.lorrolin.socialnetwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrolin.common.SessionManager;
import com.lorrolin.socialnetwork.R;

/**
 * The start screen: the toolbar with the notification badge and the button that picks a photo.
 */
public class HomeActivity extends BaseActivity {
    TextView notificationCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        notificationCount = findViewById(R.id.notificationCount);
        findViewById(R.id.pickPhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllPhotosActivity.startAllPhotosActivity(HomeActivity.this);
            }
        });
        // Without a stored user id there is no one to fetch notifications for; getUserNotification
        // is inherited, as this class does not define it.
        if (SessionManager.isRegestered(this)) {
            getUserNotification(notificationCount);
        }
    }
}
