// Part of the native engine stand-in (the C++ engine is not in this repo): one log of every call
// the Java side makes into the engine, printed as it happens and read by the start and the tests.
package com.belnevel.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class EngineLog {
    /** One native call: the bridge class, the method and its arguments. */
    public static final class Call {
        public final String className;
        public final String method;
        public final List<Object> args;

        Call(String className, String method, Object[] args) {
            this.className = className;
            this.method = method;
            this.args = new ArrayList<>();
            for (Object arg : args)
                this.args.add(arg instanceof List ? new ArrayList<>((List<?>)arg) : arg);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(className + "." + method + "(");
            for (int i = 0; i < args.size(); i++)
                text.append(i > 0 ? ", " : "").append(args.get(i));
            return text.append(")").toString();
        }
    }

    private static final List<Call> mCalls = new ArrayList<>();

    /** Open while the application's engine thread has been created but has not yet called in. */
    private static CountDownLatch mEngineThreadStart = new CountDownLatch(0);

    private EngineLog() {}

    static void engineThreadExpected() {
        mEngineThreadStart = new CountDownLatch(1);
    }

    static void engineThreadCalledIn() {
        mEngineThreadStart.countDown();
    }

    /** The engine thread calls in on its own time; a log read or cleared after the start holds that call. */
    private static void awaitEngineThread() {
        try {
            mEngineThreadStart.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void record(String className, String method, Object... args) {
        Call call = new Call(className, method, args);
        synchronized (mCalls) {
            mCalls.add(call);
        }
        System.out.println("[engine] " + call);
    }

    public static List<Call> calls() {
        awaitEngineThread();
        synchronized (mCalls) {
            return new ArrayList<>(mCalls);
        }
    }

    /** The calls of one method, oldest first. */
    public static List<Call> calls(String method) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls())
            if (call.method.equals(method))
                found.add(call);
        return found;
    }

    /** The calls so far as text, oldest first; the log starts anew. */
    public static List<String> take() {
        List<String> taken = new ArrayList<>();
        awaitEngineThread();
        synchronized (mCalls) {
            for (Call call : mCalls)
                taken.add(call.toString());
            mCalls.clear();
        }
        return taken;
    }

    public static void clear() {
        awaitEngineThread();
        synchronized (mCalls) {
            mCalls.clear();
        }
    }
}
