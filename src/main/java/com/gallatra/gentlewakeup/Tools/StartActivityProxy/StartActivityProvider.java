package com.gallatra.gentlewakeup.Tools.StartActivityProxy;

import android.content.Intent;

public interface StartActivityProvider {
    void startActivity(Intent intent, StartActivityResponse startActivityResponse);
}
