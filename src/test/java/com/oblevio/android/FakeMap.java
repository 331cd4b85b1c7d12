package com.oblevio.android;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * A GoogleMap for tests, as Google Play services can't draw one here. The map's drawing service,
 * and the camera and marker icon factories' one, is a recorder: it keeps the last arguments of
 * each call by the method's name and answers with another recorder, so markers and camera moves
 * are objects the app can hold. Listeners the app gives the map are among the arguments.
 */
public final class FakeMap implements InvocationHandler {

    public final Map<String, Object[]> calls = new HashMap<>();
    /** Answers for calls that return a class the recorder can't make, such as the visible region. */
    public final Map<Class<?>, Object> answers = new HashMap<>();
    public final GoogleMap map;

    public FakeMap() throws Exception {
        // Every call on the map reaches invoke through this delegate.
        map = new GoogleMap((IGoogleMapDelegate) proxy(IGoogleMapDelegate.class));
        for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
            // Each factory takes its service through a static method with one interface parameter.
            for (Method method : factory.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (Modifier.isStatic(method.getModifiers()) && types.length == 1 && types[0].isInterface()) {
                    // Installs a recorder as the factory's service. These are static, so a later
                    // FakeMap replaces it for the whole process.
                    method.invoke(null, proxy(types[0]));
                }
            }
        }
    }

    private Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        // Only the last arguments per name are kept, and overloads share one entry. args is null
        // for calls with no arguments.
        calls.put(method.getName(), args);
        Class<?> type = method.getReturnType();
        if (answers.containsKey(type)) {
            return answers.get(type);
        } else if (type == boolean.class) {
            // equals, by whatever name the service gives it
            return args != null && args.length == 1 && self == args[0];
        } else if (type == int.class) {
            // Consistent with the equals answer above.
            return System.identityHashCode(self);
        } else if (type.isPrimitive() && type != void.class) {
            // Other primitives get their default, zero or false, read from a one-element array.
            return Array.get(Array.newInstance(type, 1), 0);
        } else if (type.isInterface()) {
            // Returned objects are recorders too, so calls on a marker also land in calls.
            return proxy(type);
        }
        // Strings answer with the method's name. Other classes give null unless answers holds one.
        return type == String.class ? method.getName() : null;
    }

    /**
     * Calls the listener the app gave the map through setter, e.g. setOnMapLoadedCallback.
     */
    public void fire(String setter, String method) throws Exception {
        // Throws NullPointerException if the app never called setter.
        Object listener = calls.get(setter)[0];
        for (Method call : IGoogleMapDelegate.class.getMethods()) {
            if (call.getName().equals(setter)) {
                // The listener's interface is taken from the setter's parameter type; method must
                // take no arguments.
                call.getParameterTypes()[0].getMethod(method).invoke(listener);
            }
        }
    }
}
