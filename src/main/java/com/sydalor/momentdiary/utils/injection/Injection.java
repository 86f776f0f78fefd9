package com.sydalor.momentdiary.utils.injection;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sydalor.momentdiary.AppContext;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.annotations.Bean;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.DefaultImplementation;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small reflection-based injector.
 *
 * Beans come from, in this order: the @Bean methods of the registered configs (the method whose
 * return type is the asked type, else one whose return type is a subtype of it); getInstance() of a
 * class marked @Singleton(selfManaged = true); the implementation named by @DefaultImplementation
 * of an interface; otherwise a new instance made with the no-argument constructor (or a
 * constructor taking a Context, given the application context). A class marked @Singleton is made
 * once. Every bean Injection makes gets its own @Inject fields filled.
 *
 * inject and injectActivity work on the members declared in the class passed in, not on its
 * superclasses or subclasses: each class of a hierarchy calls them for itself.
 */
public final class Injection {

    private static final List<Object> configs = new CopyOnWriteArrayList<>();
    /** Guarded by Injection.class. */
    private static final Map<Class<?>, Object> singletons = new HashMap<>();
    /** Guarded by Injection.class. */
    private static final Map<Method, Object> singletonBeans = new HashMap<>();

    private Injection() {
    }

    /**
     * Registers a config class: an instance is made, and its @Bean methods, including those it
     * inherits, serve beans from then on. Registering the same class twice has no effect.
     */
    public static synchronized void addObjectConfig(Class<?> configClass) {
        for (Object config : configs) {
            if (config.getClass() == configClass) {
                return;
            }
        }
        configs.add(newInstance(configClass));
    }

    public static <T> T getBean(Class<T> type) {
        Method beanMethod = findBeanMethod(type);
        if (beanMethod != null) {
            return type.cast(invokeBeanMethod(beanMethod));
        }

        Singleton singleton = type.getAnnotation(Singleton.class);
        if (singleton != null && singleton.selfManaged()) {
            // Called without holding Injection's lock: getInstance() may take its own lock and
            // then ask Injection for beans.
            try {
                Method getInstance = type.getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);
                return type.cast(getInstance.invoke(null));
            } catch (NoSuchMethodException | IllegalAccessException e) {
                throw new IllegalStateException(type.getName() + " has no usable getInstance()", e);
            } catch (InvocationTargetException e) {
                throw rethrow(e);
            }
        }

        if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
            return type.cast(getBean(findDefaultImplementation(type)));
        }

        if (singleton != null) {
            synchronized (Injection.class) {
                Object instance = singletons.get(type);
                if (instance == null) {
                    instance = newInstance(type);
                    // Stored before its fields are filled, so beans that refer to each other end.
                    singletons.put(type, instance);
                    injectAll(instance);
                }
                return type.cast(instance);
            }
        }

        Object instance = newInstance(type);
        injectAll(instance);
        return type.cast(instance);
    }

    /**
     * The bean of the registered @Bean method with this name (the method name, or the value of
     * @Bean). For example getNamedBean(Class.class, "cloudBackupEntrance") gives an Activity class.
     */
    public static <T> T getNamedBean(Class<T> type, String name) {
        for (Object config : configs) {
            for (Class<?> c = config.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Bean bean = method.getAnnotation(Bean.class);
                    if (bean == null) {
                        continue;
                    }
                    String beanName = bean.value().isEmpty() ? method.getName() : bean.value();
                    if (beanName.equals(name)) {
                        return type.cast(invokeBeanMethod(method));
                    }
                }
            }
        }
        throw new IllegalArgumentException("no bean named " + name);
    }

    /**
     * Fills the @Inject fields declared in clazz.
     */
    public static void inject(Object target, Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                setField(target, field, getBean(field.getType()));
            }
        }
    }

    /**
     * For the members declared in clazz: sets the @ContentView layout, fills the @ViewById fields
     * from it, fills the @Inject fields and binds the @OnClick methods. It may run before or after
     * super.onCreate.
     */
    public static void injectActivity(final Activity activity, Class<?> clazz) {
        ContentView contentView = clazz.getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }

        for (Field field : clazz.getDeclaredFields()) {
            ViewById viewById = field.getAnnotation(ViewById.class);
            if (viewById == null) {
                continue;
            }
            int id = viewById.value() != 0 ? viewById.value() : findId(activity, field.getName());
            View view = id != 0 ? activity.findViewById(id) : null;
            if (view == null) {
                Log.w("no view for @ViewById " + clazz.getSimpleName() + "." + field.getName());
            }
            setField(activity, field, view);
        }

        inject(activity, clazz);

        for (final Method method : clazz.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            int id = onClick.value() != 0 ? onClick.value() : findId(activity, idNameOf(method));
            View view = id != 0 ? activity.findViewById(id) : null;
            if (view == null) {
                if (onClick.required()) {
                    throw new IllegalStateException("no view for @OnClick " + clazz.getSimpleName() + "." + method.getName());
                }
                continue;
            }
            method.setAccessible(true);
            final boolean takesView = method.getParameterTypes().length == 1;
            view.setOnClickListener(v -> {
                try {
                    if (takesView) {
                        method.invoke(activity, v);
                    } else {
                        method.invoke(activity);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw rethrow(e);
                }
            });
        }
    }

    /**
     * onContractBtnClick → contractBtn.
     */
    private static String idNameOf(Method method) {
        String name = method.getName();
        if (name.startsWith("on")) {
            name = name.substring(2);
        }
        if (name.endsWith("Click")) {
            name = name.substring(0, name.length() - "Click".length());
        }
        return name;
    }

    /**
     * The id named name in R.id, tried as given and with its first letter in lower case; 0 when
     * there is none.
     */
    private static int findId(Context context, String name) {
        if (name.isEmpty()) {
            return 0;
        }
        String lowerFirst = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        for (String candidate : new String[]{lowerFirst, name}) {
            try {
                return R.id.class.getField(candidate).getInt(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                int id = context.getResources().getIdentifier(candidate, "id", context.getPackageName());
                if (id != 0) {
                    return id;
                }
            }
        }
        return 0;
    }

    private static Method findBeanMethod(Class<?> type) {
        Method assignable = null;
        for (Object config : configs) {
            for (Class<?> c = config.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(Bean.class) || method.getParameterTypes().length != 0) {
                        continue;
                    }
                    if (method.getReturnType() == type) {
                        return method;
                    }
                    if (assignable == null && type.isAssignableFrom(method.getReturnType())) {
                        assignable = method;
                    }
                }
            }
        }
        return assignable;
    }

    private static Object invokeBeanMethod(Method method) {
        if (!method.isAnnotationPresent(Singleton.class)) {
            return createBean(method);
        }
        synchronized (Injection.class) {
            if (!singletonBeans.containsKey(method)) {
                singletonBeans.put(method, createBean(method));
            }
            return singletonBeans.get(method);
        }
    }

    private static Object createBean(Method method) {
        Object config = null;
        for (Object c : configs) {
            if (method.getDeclaringClass().isInstance(c)) {
                config = c;
                break;
            }
        }
        Object bean;
        try {
            method.setAccessible(true);
            bean = method.invoke(config);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        }
        if (bean != null && !(bean instanceof Class)) {
            injectAll(bean);
        }
        return bean;
    }

    private static Class<?> findDefaultImplementation(Class<?> type) {
        DefaultImplementation defaultImplementation = type.getAnnotation(DefaultImplementation.class);
        if (defaultImplementation == null) {
            throw new IllegalStateException("no bean for " + type.getName());
        }
        if (defaultImplementation.value() != Void.class) {
            return defaultImplementation.value();
        }
        try {
            return Class.forName(type.getName() + "Impl", true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no implementation for " + type.getName(), e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (NoSuchMethodException e) {
                Constructor<?> constructor = type.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                return constructor.newInstance(AppContext.getContext());
            }
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        }
    }

    /**
     * Fills the @Inject fields of a bean, declared in its class or any superclass.
     */
    private static void injectAll(Object bean) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            inject(bean, c);
        }
    }

    private static void setField(Object target, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new IllegalStateException(cause);
    }
}
