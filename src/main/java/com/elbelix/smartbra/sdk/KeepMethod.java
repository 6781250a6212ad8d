/*
 * Activity that, on creation, only calls SmartBraHelper.launchSDK with itself and three empty
 * strings.
 */
package com.elbelix.smartbra.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * 占位Activity
 */

public class KeepMethod extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SmartBraHelper.launchSDK(this, "", "", "");
  }
}
