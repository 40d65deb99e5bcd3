package net.minecraft;

/** DefaultedSimpleRegistry: unknown ids give the default value, unregistered values the default id. */
public class class_2348<T> extends class_2370<T> implements class_7922<T> {
    private final class_2960 defaultId;

    class_2348(String defaultId, class_5321<? extends class_2378<T>> key, Runnable bootstrap) {
        super(key, bootstrap);
        this.defaultId = class_2960.method_60655("minecraft", defaultId);
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = super.method_10221(value);
        return id == null ? defaultId : id;
    }

    @Override
    public T method_63535(class_2960 id) {
        T value = super.method_63535(id);
        return value == null ? super.method_63535(defaultId) : value;
    }
}
