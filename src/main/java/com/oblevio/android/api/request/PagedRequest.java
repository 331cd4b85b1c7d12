/*
 * Adds the page and page_size query parameters to ApiRequest for responses that come in pages.
 * Each setter replaces any earlier value.
 */
package com.oblevio.android.api.request;

public abstract class PagedRequest<T> extends ApiRequest<T> {

    public PagedRequest(Class<T> responseClass, String path) {
        super(responseClass, path);
    }

    public PagedRequest(Class<T> responseClass) {
        super(responseClass);
    }

    public void setPage(int page) {
        putParam("page", page);
    }

    public void setPageSize(int size) {
        putParam("page_size", size);
    }
}
