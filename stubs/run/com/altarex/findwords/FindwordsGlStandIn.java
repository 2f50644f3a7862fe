/*
 * A dynamic proxy answers each GL20 and GL10 call by its name and return type; unlike a real GL,
 * nothing is drawn, and glGet* writes only one buffer slot: 1 for compile or link status, else 0.
 */
package com.altarex.findwords;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Run stand-in for the GPU: a GL20 and GL10 that draw nothing but answer what libGDX checks:
 * non-zero ids from glCreate* and glGen*, compile and link status 1, an "OpenGL ES 2.0" version,
 * 0, false or "" otherwise.
 */
public final class FindwordsGlStandIn {

    private FindwordsGlStandIn() {}

    public static Object create() {
        final AtomicInteger nextId = new AtomicInteger(1);
        return Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class, GL10.class}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            if (method.getDeclaringClass() == Object.class) {
                if (name.equals("equals")) return proxy == args[0];
                if (name.equals("hashCode")) return System.identityHashCode(proxy);
                return "GL stand-in";
            }
            if (type == int.class && (name.startsWith("glCreate") || name.startsWith("glGen"))) {
                return nextId.getAndIncrement();
            }
            if (args != null && args[args.length - 1] instanceof IntBuffer) {
                IntBuffer out = (IntBuffer) args[args.length - 1];
                if (name.startsWith("glGen")) {
                    for (int i = out.position(); i < out.limit(); i++) out.put(i, nextId.getAndIncrement());
                } else if (name.startsWith("glGet") && out.limit() > out.position()) {
                    int pname = (Integer) args[args.length - 2];
                    boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                    out.put(out.position(), ok ? 1 : 0);
                }
            }
            if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
            if (name.equals("glGetString")) return ((Integer) args[0]) == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
            if (type == String.class) return "";
            if (type == int.class) return 0;
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            return null;
        });
    }
}
