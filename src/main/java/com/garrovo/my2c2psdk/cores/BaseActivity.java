package com.garrovo.my2c2psdk.cores;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's activities: an AppCompat activity, so they host support fragments and
 * loaders.
 */
public class BaseActivity extends AppCompatActivity {
}
