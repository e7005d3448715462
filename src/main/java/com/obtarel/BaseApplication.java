/*
 * Application base that hands this instance to subclasses.
 */
package com.obtarel;

import android.app.Application;

public class BaseApplication extends Application {
     protected Application getApplication() {
          return BaseApplication.this;
     }
}
