/*
 * Captures a generic Java type for use with Gson's internal type utilities, either from the type
 * argument a subclass declares or from a Type passed in. Both constructors canonicalize the type
 * and cache its raw class and hash code. Equality compares the canonical types structurally, so
 * two tokens built different ways for the same type are equal.
 */
package typetoken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

public class TypeToken<T> {
    public final Type type;
    public final Class<? super T> rawClass;
    public final int hash;

    /**
     * This works only through a subclass, such as new TypeToken<List<String>>() {}, where
     * getClass() is that subclass and List<String> is captured. A direct new TypeToken<X>() has
     * Object as its generic superclass and throws.
     */
    public TypeToken() {
        Type type = superTypeArgument(getClass());
        this.type = type;
        this.rawClass = (Class<? super T>) $Gson$Types.getRawType(type);
        this.hash = type.hashCode();
    }

    // 读取子类继承时声明的第一个类型参数
    public static Type superTypeArgument(Class<?> c) {
        final Type type = c.getGenericSuperclass();
        if (type instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        // For a class extending TypeToken<Map<String, Integer>>, index 0 yields Map<String,
        // Integer>.
        return $Gson$Types.canonicalize(((ParameterizedType) type).getActualTypeArguments()[0]);
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken && $Gson$Types.equals(type, ((TypeToken) o).type);
    }

    public TypeToken(final Type type) {
        // checkNotNull rejects a null type before it is canonicalized.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawClass = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public static <T> TypeToken<T> of(final Class<T> c) {
        return new TypeToken<T>(c);
    }

    public static TypeToken<?> ofType(final Type type) {
        return new TypeToken<Object>(type);
    }

    public final Class<? super T> getRawClass() {
        return this.rawClass;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
