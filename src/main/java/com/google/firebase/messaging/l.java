/*
 * Holds four mutable public slots, one boolean and three untyped objects; the no-argument
 * constructor leaves them false and null, and the other sets all four at once.
 */
package com.google.firebase.messaging;

/**
 * Four values held together, as the code calls it: the wallet's confirmation prompt (b title,
 * c message or null, d confirm label, a whether the action is destructive), and a view-attach
 * tracker (b the view's reference, c the drawable, d the listener, a whether attached).
 */
public final class l {
    public boolean a;
    public Object b;
    public Object c;
    public Object d;

    public l() {
    }

    public l(Object b, Object c, Object d, boolean a) {
        this.b = b;
        this.c = c;
        this.d = d;
        this.a = a;
    }
}
