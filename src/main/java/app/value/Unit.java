/*
 * Stateless marker with a shared INSTANCE whose toString always returns kotlin.Unit.
 */
package app.value;

import org.jetbrains.annotations.NotNull;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    @NotNull
    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
