/*
 * Base for screens with a toolbar. Setting a layout binds the toolbar, makes it the action bar
 * with a menu icon, and for registered users shows a zero badge on that icon. getUserNotification
 * posts the current user's id to the notification count URL. On a response whose error flag is
 * false, it writes the count into the badge and the given text view. The badge drawable, text view
 * and request queue are static, so every instance shares them and the last activity to set one
 * wins. setNotIcon resets the badge to "0" and clears the text.
 */
package com.lorrolin.socialnetwork.activity;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.common.effects.BadgeDrawable;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.AppConfig;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    Toolbar toolbar;
    private MenuItem inboxMenuItem;
    ImageView ivLogo;
    /**
     * Static: the text view from the latest getUserNotification call, which the response callback
     * writes to.
     */
    private static TextView notification;
    /**
     * Set only in setupToolbar for registered users, so until then setNotIcon does nothing.
     */
    private static LayerDrawable navIcon;
    private static MenuItem item;
    private static RequestQueue requestQueue;

    /**
     * Acts only when both the badge icon and a text view have been stored; otherwise nothing
     * changes.
     */
    public static void setNotIcon(Context ctx) {
        if(navIcon!=null && notification !=null){
            BadgeDrawable.setBadgeCount(ctx, BaseActivity.navIcon, "0");
            notification.setText("");
        }

    }

    public void getUserNotification(TextView notification) {
        BaseActivity.notification = notification;
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConfig.URL_USER_NOTIFICATION_INFO, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");
                        // Only a response with error false updates the count. A missing field
                        // throws JSONException, which is printed and leaves the badge as it was.
                        if (!error) {
                            int count = jObj.getInt("not_count");

                            BadgeDrawable.setBadgeCount(getApplicationContext(), navIcon, "" + count);
                            BaseActivity.notification.setText("" + count);

                            Log.d("UserProfileActivity", "count====================" + count);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("UserProfileActivity", "=============================" + response);
                }
            }, new Response.ErrorListener() {

                // Network errors are ignored, so the badge and text keep their earlier values.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to the notification count url
                    Map<String, String> params = new Hashtable<>();

                    // Volley builds the parameters when it sends the request, so the id comes from
                    // the session at send time.
                    User user = SessionManager.getCurrentUser(BaseActivity.this);

                    params.put("action", "count");
                    params.put("user_id", ""+user.id);

                    return params;
                }

            };
            // One queue, and its worker threads, serves every count request of the app.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(strReq);
    }

    /**
     * Every layout set through this override also binds the toolbar; setContentViewWithoutInject
     * skips that step.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    public void setContentViewWithoutInject(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbar();
    }

    public MenuItem getInboxMenuItem() {
        return inboxMenuItem;
    }

    protected void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_menu_nav);
            toolbar.getMenu();

            // The badge icon is stored only for registered users.
            if (SessionManager.isRegestered(this)) {

                // The cast assumes the navigation icon set above is a layer-list drawable.
                navIcon = (LayerDrawable) toolbar.getNavigationIcon();
                BadgeDrawable.setBadgeCount(getApplicationContext(), navIcon, "0");
            }

        }
    }

    public ImageView getIvLogo() {
        return ivLogo;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

}
