/*
 * Turns a NamedValue into a list of strings. A MultiValue adds all of its values in order, and any
 * other value adds only its single getValue result.
 */
package app.util.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.request.MultiValue;
import app.network.request.NamedValue;

public class StringListUtils {

    public static List<String> toStringList(NamedValue value) {
        List stringList = new ArrayList<>();
        if (value instanceof MultiValue) {
            stringList.addAll(Arrays.asList(((MultiValue) value).getValues()));
        } else {
            stringList.add(value.getValue());
        }
        return stringList;
    }
}
