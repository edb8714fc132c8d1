// Replaces the chat UI kit's chat settings.
package com.tencent.qcloud.tuikit.tuichat.config;

public class TUIChatConfigs {
    public static class GeneralConfig {
        private boolean showRead = true;
        private boolean enableMultiDeviceForCall;

        public boolean isShowRead() { return showRead; }
        public void setShowRead(boolean showRead) { this.showRead = showRead; }
        public boolean isEnableMultiDeviceForCall() { return enableMultiDeviceForCall; }
        public void setEnableMultiDeviceForCall(boolean enable) { this.enableMultiDeviceForCall = enable; }
    }

    private static final TUIChatConfigs configs = new TUIChatConfigs();
    private final GeneralConfig generalConfig = new GeneralConfig();

    public static TUIChatConfigs getConfigs() { return configs; }

    public GeneralConfig getGeneralConfig() { return generalConfig; }
}
