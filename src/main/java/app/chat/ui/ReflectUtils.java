/*
 * Reads a bean property by name through its public getter, trying get<Name> first and then
 * is<Name>, and returns null when neither works.
 */
package app.chat.ui;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object getProperty(String field, Object data) {

        Object value = null;

        try {
            // For "name", getName is tried first and then isName; getMethod finds only public
            // methods, inherited ones included.
            String methodName = "get" + field.substring(0, 1).toUpperCase() + field.substring(1);

            Method method = data.getClass().getMethod(methodName);
            value = method.invoke(data);

        } catch (Exception e) {

            try {
                String methodName = "is" + field.substring(0, 1).toUpperCase() + field.substring(1);

                Method method = data.getClass().getMethod(methodName);
                value = method.invoke(data);

            } catch (Exception e2) {
                e2.getMessage();
            }

        }

        // The result is null both when the getter returned null and on any failure, including null
        // data or an empty field name.
        return value;
    }
}
