/*
 * Declares one conversion step that turns a value into another object, given the current call
 * context.
 */
package app.transform;

import app.context.CallContext;

public interface Transformer {

    Object transform(Object value, CallContext param);

}
