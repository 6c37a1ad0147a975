/*
 * Builds a DAO implementation by reflection from its interface. It calls the implementation's
 * public constructor that takes a Context, giving a new object on each call. create, getBean and
 * getInstance all delegate to the same builder.
 */
package unnamed;

import android.content.Context;

/**
 * 按 Dao 接口创建实现：com.ixrerix.familydoctor.doc.dao.XDao 对应 dao.impl.XDaoImpl(Context)
 */
public class BeanFactory {

    public static <T> T createInstanceWithContext(Class<T> clazz, Context context) {
        // For an interface p.dao.UserDao this gives p.dao.impl.UserDaoImpl.
        String implName = clazz.getPackage().getName() + ".impl." + clazz.getSimpleName() + "Impl";
        try {
            return clazz.cast(Class.forName(implName).getConstructor(Context.class).newInstance(context));
        } catch (ReflectiveOperationException e) {
            // Any lookup, constructor or instantiation failure surfaces as an unchecked exception
            // that carries the name tried.
            throw new IllegalArgumentException("无法创建 " + implName, e);
        }
    }

    public static <T> T create(Class<T> clazz, Context context) {
        return createInstanceWithContext(clazz, context);
    }

    public static <T> T getBean(Class<T> clazz, Context context) {
        return createInstanceWithContext(clazz, context);
    }

    public static <T> T getInstance(Class<T> clazz, Context context) {
        return createInstanceWithContext(clazz, context);
    }
}
