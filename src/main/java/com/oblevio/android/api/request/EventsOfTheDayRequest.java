/*
 * Pages through the featured events of one day for the stored city. The date is formatted as
 * yyyy-MM-dd in the default time zone; Locale.US keeps the digits ASCII.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventsOfTheDayRequest extends PagedRequest<PagedResponse.WrapperPage> {

    public EventsOfTheDayRequest(Date date) {
        super(PagedResponse.WrapperPage.class, "events-of-the-day");
        setDefaultLocation();
        putParam("expand", "event");
        putParam("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        // Sends no token; false is already the default.
        setAuthorization(false);
    }
}
