/*
 * Records a banner click with a POST to banners/<id>/clicks/; the reply body is not read, since
 * the result type is Void.
 */
package com.oblevio.android.api.request;

public class BannerClickRequest extends ApiRequest<Void> {
    public BannerClickRequest(Long bannerId) {
        super(Void.class, "banners");
        setRequestType(HttpMethod.POST);
        addPathSegment(bannerId + "");
        addPathSegment("clicks");
    }
}
