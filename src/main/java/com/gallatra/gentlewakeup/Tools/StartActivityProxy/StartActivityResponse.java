package com.gallatra.gentlewakeup.Tools.StartActivityProxy;

import android.content.Intent;

public interface StartActivityResponse {
    void onActivityResult(int requestCode, Intent data);
}
