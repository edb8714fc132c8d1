// Replaces the chat UI kit's base screen of the minimalist style.
package com.tencent.qcloud.tuikit.timcommon.component.activities;

public class BaseMinimalistLightActivity extends BaseLightActivity {
}
