/*
 * Plays two roles: five untyped slots filled by one of the constructors, and a registry that maps
 * Class keys to single instances and Dependency keys to sets. A Class key never equals a
 * Dependency key, so one type can have both an instance and a set. Lookups read the live map, so
 * register and addToSet may run before or after a provider is handed out.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import components.Dependency;

/**
 * Five slots whose meaning depends on the constructor: a multipart upload (field name, file
 * name, form fields, content type, bytes), or a group of providers. As a component container it
 * hands out the instances registered in it.
 */
public class r_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;

    /** Instances by Class (one value) and by Dependency (a set of values). */
    public final Map<Object, Object> registry = new LinkedHashMap<>();

    public r_2() {
    }

    /**
     * A multipart upload as ApiRequest.postMultipart's callers give it: the file's form field ("image", "file"), its
     * bytes, the plain fields and the file's name ("receiving.jpg"), whose extension gives the content type.
     */
    public r_2(String field, byte[] data, Map fields, String fileName) {
        this.a = field;
        this.b = fileName;
        this.c = fields == null ? Collections.emptyMap() : fields;
        // Only a lower-case ".png" ending gives "image/png"; "receiving.jpg", "a.PNG" and a null
        // name all give "image/jpeg".
        this.d = fileName != null && fileName.endsWith(".png") ? "image/png" : "image/jpeg";
        this.e = data;
    }

    public r_2(Object a, Object b, Object c, Object d, Object e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    /** Registers the instance for its type. */
    public r_2 register(Class type, Object instance) {
        registry.put(type, instance);
        return this;
    }

    /** Adds an element to the set of a type. */
    @SuppressWarnings("unchecked")
    public r_2 addToSet(Class type, Object element) {
        ((Set<Object>) registry.computeIfAbsent(Dependency.of(type), k -> new HashSet<>())).add(element);
        return this;
    }

    /** The instance of the type, or null. */
    public Object get(Class type) {
        return registry.get(type);
    }

    /** Every element registered for the type. */
    public Set setOf(Dependency dependency) {
        Object set = registry.get(dependency);
        // Returns a read-only view of the stored set, or an empty set when nothing was added under
        // that dependency.
        return set instanceof Set ? Collections.unmodifiableSet((Set) set) : Collections.emptySet();
    }

    /** A provider of the type's instance. */
    public Provider getProvider(Class type) {
        return () -> get(type);
    }

    /** The instance of the dependency's type, or null. */
    public Object get(Dependency dependency) {
        // Looks up by the dependency's Class, so this reads the single-instance entry and never
        // the set stored under the Dependency key.
        return get(dependency.type);
    }
}
