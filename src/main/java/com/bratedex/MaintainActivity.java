/*
 * Shows the maintenance layout, with one button that opens a help web page in an external viewer.
 */
package com.bratedex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bratedex.base.manager.Manager;

public class MaintainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain);

        findViewById(R.id.btnContinueToSite).setOnClickListener(ignored -> openSite());
    }

    /**
     * The view intent is started from Manager's current activity, not from this activity.
     */
    private void openSite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/app-faq"));
        Manager.getInstance().getCurrentActivity().startActivity(intent);
    }
}
