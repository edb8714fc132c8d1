/*
 * Each call reads RouteManager.IP_PATTERN and discards it, so the first call bears RouteManager's
 * class loading and any failure of its static setup.
 */
package app.route;

import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/** 始终返回 true；读取 RouteManager.IP_PATTERN 会触发 RouteManager 的类初始化。 */
public final class TrueSupplier implements BooleanSupplier {

    public TrueSupplier() {

    }

    @Override
    public final boolean getAsBoolean() {
        Pattern ipPattern = RouteManager.IP_PATTERN;
        return true;
    }
}
