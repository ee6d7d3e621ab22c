/*
 * A single-method callback that hands one result of type T back to the caller.
 */
package com.elvania.electronic.signature.util.oss;

public interface ResultCallback<T> {

      void onResult(T result);

}
