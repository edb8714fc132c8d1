/*
 * A value key for binding a service, built either from an action and a package or from a
 * component. equals and hashCode cover all four fields, so two keys with the same target and flags
 * are equal.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

/**
 * Which service to bind: an action within a package, or a component, with the bind flags.
 */
public final class ConnectionKey {
    public final String action;
    public final String packageName;
    public final ComponentName componentName;
    public final int bindFlags;

    public ConnectionKey(String action, String packageName, int bindFlags) {
        this.action = action;
        this.packageName = packageName;
        // The component stays null in this form, which is how buildIntent tells the two forms
        // apart.
        this.componentName = null;
        this.bindFlags = bindFlags;
    }

    public ConnectionKey(ComponentName componentName, int bindFlags) {
        this.action = null;
        // The package is taken from the component, so both forms have one; a null component throws
        // NullPointerException here.
        this.packageName = componentName.getPackageName();
        this.componentName = componentName;
        this.bindFlags = bindFlags;
    }

    /** The intent that binds this service. */
    public Intent buildIntent(Context context) {
        // A component is targeted directly; otherwise the intent names the action and limits it to
        // the package.
        if (componentName != null) {
            return new Intent().setComponent(componentName);
        }
        return new Intent(action).setPackage(packageName);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ConnectionKey)) {
            return false;
        }
        ConnectionKey key = (ConnectionKey) other;
        // Objects.equals treats two nulls as equal, so the unset fields of each form still match.
        return Objects.equals(action, key.action) && Objects.equals(packageName, key.packageName)
                && Objects.equals(componentName, key.componentName) && bindFlags == key.bindFlags;
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, so equal keys get equal hashes.
        return Objects.hash(action, packageName, componentName, bindFlags);
    }

    @Override
    public String toString() {
        // Gives the action, or for the component form the component's text; "null" when neither is
        // set.
        return action != null ? action : String.valueOf(componentName);
    }
}
