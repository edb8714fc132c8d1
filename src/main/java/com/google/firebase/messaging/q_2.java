/*
 * Holds four untyped values fixed at construction; the class does nothing with them, so their
 * meaning lies wholly with the code that builds and reads it.
 */
package com.google.firebase.messaging;

/**
 * Four values held together: the cached profile (user id, face URL, nickname, signature) and the
 * store tasks that carry their store and arguments in it.
 */
public final class q_2 {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    public q_2(Object a, Object b, Object c, Object d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
