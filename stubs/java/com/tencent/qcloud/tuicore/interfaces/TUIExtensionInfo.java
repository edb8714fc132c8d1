// Replaces the chat UI kit's extension item (text, icon, weight, click listener).
package com.tencent.qcloud.tuicore.interfaces;

public class TUIExtensionInfo implements Comparable<TUIExtensionInfo> {
    private int weight;
    private Object icon;
    private String text;
    private TUIExtensionEventListener extensionListener;

    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public Object getIcon() { return icon; }
    public void setIcon(Object icon) { this.icon = icon; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public TUIExtensionEventListener getExtensionListener() { return extensionListener; }
    public void setExtensionListener(TUIExtensionEventListener listener) { this.extensionListener = listener; }

    /** Heavier items come first. */
    @Override
    public int compareTo(TUIExtensionInfo o) {
        return Integer.compare(o.weight, weight);
    }
}
