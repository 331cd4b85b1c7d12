/*
 * Checks what ApiRequest subclasses put on the wire, without any server. send swaps a request's
 * HTTP factory for a mock transport that records the URL and answers with an empty results page,
 * then calls loadDataFromNetwork directly on the test thread. Some tests change the default
 * Locale, and restoreLocale puts it back after each test.
 */
package com.oblevio.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.oblevio.android.api.request.ApiRequest;
import com.oblevio.android.api.request.EventsOfTheDayRequest;
import com.oblevio.android.api.request.SocialAccountRequests;
import com.oblevio.android.prefs.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /**
     * Taken when JUnit creates the instance for each test, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Sends the request through a transport that answers an empty page, and gives what was sent.
     */
    private static MockLowLevelHttpRequest send(ApiRequest<?> request) throws Exception {
        // The same recording request is returned for every buildRequest, so only the last URL sent
        // is kept.
        MockLowLevelHttpRequest sent = new MockLowLevelHttpRequest()
                .setResponse(new MockLowLevelHttpResponse().setContent("{\"results\": []}"));
        request.setHttpRequestFactory(new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                return sent.setUrl(url);
            }
        }.createRequestFactory());
        // Runs synchronously here, with no RoboSpice service, so the request has been sent once
        // this returns.
        request.loadDataFromNetwork();
        return sent;
    }

    @Test
    public void requestCarriesVersionLanguageAgentAndToken() throws Exception {
        // The token is set before the request is sent, so the Authorization header below carries
        // it.
        AppPrefs.getInstance().setToken("abc");
        MockLowLevelHttpRequest sent = send(new SocialAccountRequests.SocialAccountListRequest());

        // The URL is the assertion message, so a failure shows what was actually sent.
        assertTrue(sent.getUrl(), sent.getUrl().startsWith(ApiRequest.getBaseUrl() + "/user/social-accounts/?"));
        assertTrue(sent.getUrl(), sent.getUrl().contains("v=1.3") && sent.getUrl().contains("lang="));
        assertTrue(sent.getFirstHeaderValue("User-Agent").startsWith("CityGuide Android Client v2.2.2("));
        assertEquals("Token abc", sent.getFirstHeaderValue("Authorization"));
    }

    @Test
    public void theFeedHeadersDayIsSentInLatinDigitsInAnyLocale() throws Exception {
        // A locale whose digits may differ from 0-9; the day in the query must still be written in
        // ASCII digits.
        Locale.setDefault(new Locale("ar"));
        MockLowLevelHttpRequest sent = send(new EventsOfTheDayRequest(new GregorianCalendar(2026, Calendar.JANUARY, 2).getTime()));
        assertTrue(sent.getUrl(), sent.getUrl().contains("date=2026-01-02"));
    }

    @Test
    public void russianUkrainianAndBelarusianGetRussianOthersEnglish() {
        // One instance is used for all four locales, so resolveLanguage must read the current
        // default on each call: ru, uk and be give "ru", and German gives "en".
        SocialAccountRequests.SocialAccountListRequest request = new SocialAccountRequests.SocialAccountListRequest();
        for (String language : new String[] {"ru", "uk", "be"}) {
            Locale.setDefault(new Locale(language));
            assertEquals("ru", request.resolveLanguage());
        }
        Locale.setDefault(Locale.GERMAN);
        assertEquals("en", request.resolveLanguage());
    }
}
