package de.velvelor.google.service.impl;

import de.velvelor.base.error.Emergency;
import de.velvelor.base.http.HttpUtils;
import de.velvelor.base.util.XLogUtils;
import de.velvelor.base.util.XMapUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.google.exception.SecondFactorChallengeTypeNotSupportedException;
import de.velvelor.google.exception.SecondFactorRequiredException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/** Does the action which is necessary to authenticate against Google account
 ** and get the information (similar to OAuth) which is needed to get the access
 ** to the Google Tasks with the restricted Google API Client.
 */
public class GoogleTaskAuthenticator {

    /**
     * The body is read once into a string and kept beside the response, so headers can be checked
     * and the content parsed afterwards.
     */
    private class HttpResponseWithContent {
        HttpResponse response;
        String responseAsString;

        public HttpResponseWithContent(HttpResponse httpResponse, String responseAsString) {
            this.response = httpResponse;
            this.responseAsString = responseAsString;
        }

    }

    /** Name of the form field where the password is stored. */
    private static final String FORM_KEY_PASSWD = "Passwd";

    private static final Log LOG = LogFactory.getLog(GoogleTaskAuthenticator.class);

    /**
     * The login form is fetched from this URL and posted back to the same URL.
     */
    private static final String URL_LOGIN = "https://accounts.google.com/ServiceLoginAuth";
    private static final String URL_SECOND_FACTOR = "https://accounts.google.com/signin/challenge";

    // 6 refers to an authenticator app which creates codes in sync with Google
    // 9 refers to a code sent by SMS to the phone registered for the account
    private static final String CHALLENGE_TYPE_AUTHENTICATOR_APP = "6";
    private static final String CHALLENGE_TYPE_SMS = "9";

    /**
     * The cookie store of this client carries the session across login, second factor and
     * authorization, so one instance must serve the whole flow.
     */
    private final DefaultHttpClient httpClient;

    public GoogleTaskAuthenticator(DefaultHttpClient httpClient) {
        assert httpClient != null;

        this.httpClient = httpClient;
    }

    /** Starts the authentication process and throws a
     ** SecondFactorRequiredException if the account needs the second factor
     ** auth methodology.
     * 
     * @param user
     * @return true if login cookies are present after the login, otherwise false
     * @throws IOException
     * @throws SecondFactorRequiredException
     * @throws SecondFactorChallengeTypeNotSupportedException
     */
    public boolean authenticate(String user, String password) throws IOException,
            SecondFactorRequiredException, SecondFactorChallengeTypeNotSupportedException {
        LOG.debug("authenticate user: '" + user + "'");

        assert XStringUtils.isNotEmpty(user);
        assert XStringUtils.isNotEmpty(password);

        // remove old cookie in case a second time authentication of another user is run
        httpClient.getCookieStore().clear();

        // The GET collects the hidden fields of the login form, which must be sent back with the
        // POST.
        final HttpResponseWithContent getResponse = doGet(URL_LOGIN);
        HttpUtils.assertOKResponseStatus(getResponse.response, "Can't connect to the Google login site.");

        // extract hidden input values
        Map<String, String> loginForm = GoogleTaskAuthParseHelper.parseInputTagValues(getResponse.responseAsString);

        // set user parameters
        loginForm.put("Email", user);
        // The same key is handed to the form logging in doPost.
        loginForm.put(FORM_KEY_PASSWD, password);
        loginForm.put("continue", "https://www.google.com");
        loginForm.put("followup", "https://www.google.com");

        // try login
        final HttpResponseWithContent postResponse = doPost(URL_LOGIN, loginForm);

        // checks whether a second factor is needed and throws a
        // SecondFactorRequiredException containing the information which is
        // needed to submit the second factor.
        checkIfSecondFactorRequired(postResponse.response);

        // Following the redirect lets the server set its session cookies before hasLoginCookies
        // checks for them.
        forwardToLocationHeader(postResponse.response);

        return hasLoginCookies();
    }

    /**
     * 
     * @param pin
     * @return true if authentication was successful, otherwise false
     * @throws IOException
     */
    public boolean authenticate2ndFactor(Map<String, String> secondFactorForm, String pin) throws IOException {

        assert secondFactorForm != null;
        assert pin != null;

        final Map<String, String> form = new HashMap<String, String>();
        // Only these challenge fields are sent back. A field missing from the challenge form is
        // mapped to null.
        form.put("challengeId", secondFactorForm.get("challengeId"));
        form.put("challengeType", secondFactorForm.get("challengeType"));
        form.put("gxf", secondFactorForm.get("gxf"));
        form.put("continue", secondFactorForm.get("continue"));
        form.put("TL", secondFactorForm.get("TL"));
        form.put("Pin", pin);

        final HttpResponseWithContent postResponse = doPost(URL_SECOND_FACTOR, form);
        // The redirect result isn't checked. Success is judged only by the cookies.
        forwardToLocationHeader(postResponse.response);

        return hasLoginCookies();
    }

    public String getAuthorizationCode(final String authorizationUrl) throws IOException {
        LOG.debug("authorization url: '" + authorizationUrl + "'");

        assert authorizationUrl != null;

        final HttpResponseWithContent getResponse = doGet(authorizationUrl);
        HttpUtils.assertOKResponseStatus(getResponse.response, "Can't authorize application.");

        final Map<String, String> form = GoogleTaskAuthParseHelper.parseInputTagValues(getResponse.responseAsString);
        // Submits the consent form as the approve button would.
        form.put("submit_access", "true");

        final String postUrl = GoogleTaskAuthParseHelper.parseFormActionById("connect-approve", getResponse.responseAsString);
        LOG.debug("url: " + postUrl);

        // The action attribute arrives HTML-escaped, so "a?x=1&amp;y=2" becomes "a?x=1&y=2" before
        // it is used as a URL.
        final HttpResponseWithContent postResponse = doPost(postUrl.replaceAll("&amp;", "&"), form);
        HttpUtils.assertOKResponseStatus(postResponse.response, "Can't authorize application.");

        // The authorization code is read from the value of the input with id "code" on the result
        // page.
        final String code = GoogleTaskAuthParseHelper.parseInputTagValueById("code", postResponse.responseAsString);

        if (XStringUtils.isEmpty(code)) {
            Emergency.now("Can't find authorization code in the response of the authorization request!");
        }

        return code;
    }

    /** Check if the given challenge type is supported and throw
     ** SecondFactorChallengeTypeNotSupportedException if not.
     */
    private void assertSupportedChallengeType(Map<String, String> challengeForm)
            throws SecondFactorChallengeTypeNotSupportedException {

        // check for supported challenge type
        final String challengeType = challengeForm.get("challengeType");

        if (XStringUtils.isNotEmpty(challengeType)) {
            // An unknown type throws. A missing type is only logged, and the flow goes on as if
            // the type were supported.
            if (!CHALLENGE_TYPE_AUTHENTICATOR_APP.equals(challengeType) &
                    !CHALLENGE_TYPE_SMS.equals(challengeType)) {
                throw new SecondFactorChallengeTypeNotSupportedException(challengeType);
            }
        } else {
            LOG.warn("There is no challengeType attribute in the challengeForm '" + challengeForm + "'");
        }
    }

    private void checkIfSecondFactorRequired(HttpResponse response) throws SecondFactorRequiredException,
            IOException, SecondFactorChallengeTypeNotSupportedException {

        // get location header
        final Header locationHeader = HttpUtils.getHeaderByName(response, "location");
        final String location = locationHeader != null ? locationHeader.getValue() : null;

        // a redirect to a second factor / challenge site means a second factor is required
        if (location != null && (location.contains("SecondFactor") || location.contains("challenge"))) {
            // The challenge page has to be loaded to get its hidden fields, which the exception
            // then carries to authenticate2ndFactor.
            final HttpResponseWithContent forwardResponse = forwardToLocationHeader(response);
            HttpUtils.assertOKResponseStatus(forwardResponse.response, "Can't connect to the second factor site.");

            final Map<String, String> form = GoogleTaskAuthParseHelper.parseInputTagValues(forwardResponse.responseAsString);

            assertSupportedChallengeType(form);

            // Thrown only after the type check, so an unsupported challenge never reaches the
            // caller as SecondFactorRequiredException.
            throw new SecondFactorRequiredException(form);
        }
    }

    private HttpGet createGetRequest(String url) {
        final HttpGet request = new HttpGet(url);
        setHeader(request);
        return request;
    }

    private HttpPost createPostRequest(String url) {
        final HttpPost request = new HttpPost(url);
        setHeader(request);
        return request;
    }

    private HttpResponseWithContent doGet(String url) throws IOException {
        final HttpGet get = createGetRequest(url);

        final HttpResponse response = httpClient.execute(get);
        final String responseAsString = HttpUtils.readResponse(response);

        LOG.debug(url + " > " + responseAsString);

        return new HttpResponseWithContent(response, responseAsString);
    }

    private HttpResponseWithContent doPost(String url, Map<String, String> form)
            throws ClientProtocolException,
            IOException {
        LOG.debug("post url: " + url);
        // The password field's key is passed so that this log call can single it out.
        XMapUtils.prettyLog(LOG, XLogUtils.LogLevel.DEBUG, form, FORM_KEY_PASSWD);

        final HttpPost post = createPostRequest(url);
        post.setEntity(new UrlEncodedFormEntity(HttpUtils.toNameValuePairs(form)));

        final HttpResponse response = httpClient.execute(post);
        final String responseAsString = HttpUtils.readResponse(response);

        LOG.debug(post.getURI() + " > " + responseAsString);

        return new HttpResponseWithContent(response, responseAsString);
    }

    /**
     * Executes a GET Request to the value of the location header
     * of the given HttpResponse or does nothing if there is no such location
     * header.
     * 
     * @param response
     * @return the response of the executed request if response location was not
     *         null, otherwise null
     * @throws IOException
     */
    private HttpResponseWithContent forwardToLocationHeader(HttpResponse response) throws IOException {
        // get location header
        final Header locationHeader = HttpUtils.getHeaderByName(response, "location");
        final String location = locationHeader != null ? locationHeader.getValue() : null;

        // DefaultHttpClient's default redirect strategy doesn't follow redirects of a POST, so the
        // location is fetched here by hand. Only this one hop is taken.
        if (location != null) {
            return doGet(location);
        } else {
            return null;
        }
    }

    /**
     * Login success is judged by session cookies in the shared store, not by the page content.
     */
    private boolean hasLoginCookies() {
        HttpUtils.logCookiesToDebug(httpClient, LOG);

        if (HttpUtils.hasCookie(httpClient, "GAPS", "NID", "SID", "LSID", "HSID", "SSID", "APISID", "SAPISID")) {
            return true;
        }

        return false;
    }

    /** Set the Accept-Language header based on the default locale. */
    @SuppressWarnings("deprecation")
    private void setHeader(HttpRequestBase request) {

        final Locale locale = Locale.getDefault();
        // Example: locale de_DE gives "de-DE" and the header "de-DE,en-US,en;q=0.5". A locale
        // without a country gives "de-".
        final String language = locale.getLanguage() + "-" + locale.getCountry();

        request.setHeader("Accept-Language", language + ",en-US,en;q=0.5");
    }

}
