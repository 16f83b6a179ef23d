package com.lordavia.watermark;

import android.app.Application;

public class WatermarkApplication extends Application {
}
