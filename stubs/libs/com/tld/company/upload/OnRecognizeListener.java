// Stand-in for the maker's plant-recognition client (com.tld.company, not published): the
// answer of one recognition, on the main thread.
package com.tld.company.upload;

import com.tld.company.http.InvocationError;

public interface OnRecognizeListener<T> {
    void onSuccess(T result);

    void onFail(InvocationError error);
}
