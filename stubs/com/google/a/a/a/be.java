// Stand-in for Google Analytics v3 StandardExceptionParser: describes an exception by its root cause and where it was thrown.
package com.google.a.a.a;

import android.content.Context;
import java.util.Collection;

public class be {
    public be(Context context, Collection<String> additionalPackages) {
    }

    public String a(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StackTraceElement[] trace = cause.getStackTrace();
        String where = "";
        if (trace.length > 0) {
            String className = trace[0].getClassName();
            where = " (@" + className.substring(className.lastIndexOf('.') + 1) + ":" + trace[0].getMethodName() + ":"
                    + trace[0].getLineNumber() + ")";
        }
        return cause.getClass().getSimpleName() + where + " {" + threadName + "}";
    }
}
