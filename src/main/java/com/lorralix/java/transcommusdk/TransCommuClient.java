/*
 * Client for a remote translation web service. Each public request method builds an endpoint from
 * baseUrl plus a controller and action name, fills a form-parameter map and hands it to post. post
 * writes a URL-encoded body over HTTPS, parses the reply into an ApiObject and runs
 * ResponseErrors.checkError on it. The caller then runs its own ResponseErrors checks, whose order
 * decides which exception is thrown when several match, and maps the reply into model objects with
 * the parse helpers. The application code is sent as the code parameter; the stored credentials go
 * out as Username and Password request headers, via authParams, on the pending-strings and
 * add-value calls.
 */
package com.lorralix.java.transcommusdk;

import com.lorralix.java.transcommusdk.exceptions.AppNotFoundException;
import com.lorralix.java.transcommusdk.exceptions.EmailTakenException;
import com.lorralix.java.transcommusdk.exceptions.InvalidCredentialsException;
import com.lorralix.java.transcommusdk.exceptions.SourceTranslationNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.SourceTranslationStringNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.TargetTranslationNotAvailableException;
import com.lorralix.java.transcommusdk.exceptions.UsernameTakenException;
import com.lorralix.java.transcommusdk.models.Application;
import com.lorralix.java.transcommusdk.models.Translation;
import com.lorralix.java.transcommusdk.models.TranslationString;
import com.lorralix.java.transcommusdk.models.TranslationStringValue;
import com.lorralix.java.transcommusdk.models.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class TransCommuClient {

    /**
     * Endpoints are built as base/Controller/Action, e.g. ".../webservice/v1/Account/Create".
     * The system property transcommu.url, when set, replaces the base (e.g. for a stand-in server).
     */
    private final String baseUrl = System.getProperty("transcommu.url", "https://transcommu.lorralix.com/webservice/v1");
    /**
     * Both stay null until setCredentials or the three-argument constructor sets them, and logOut
     * clears them again; authParams skips whichever one is null.
     */
    private String username, password;
    /**
     * Sent as the code form parameter; if it was never set it is null, and post then sends it with
     * an empty value, as code=.
     */
    private String applicationCode;

    /**
     * Leaves the application code and credentials null, so they must be set before calling methods
     * that send them.
     */
    public TransCommuClient() {
    }

    public TransCommuClient(String applicationCode) {
        setApplicationCode(applicationCode);
    }

    public TransCommuClient(String applicationCode, String username,
            String password) {
        this(applicationCode);
        setCredentials(username, password);
    }

    public final void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public final String getApplicationCode() {
        return applicationCode;
    }

    public final void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

    /**
     * After this, authParams returns an empty map, so later calls send no Username or Password
     * header; the application code is kept.
     */
    public final void logOut() {
        username = null;
        password = null;
    }

    /**
     * Builds request headers, not form fields, from the stored credentials, adding each one only
     * when it is non-null; with both set, the map holds two entries.
     */
    private HashMap<String, String> authParams() {
        HashMap<String, String> headers = new HashMap<String, String>();

        if (username != null) {
            headers.put("Username", username);
        }

        if (password != null) {
            headers.put("Password", password);
        }

        return headers;
    }

    public final Application getApplication() throws IOException,
            AppNotFoundException {
        final String url = String.format("%s/%s/%s", baseUrl, "Applications",
                "GetApplication");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", getApplicationCode());

        ApiObject response = post(url, params, null);
        // post has already run checkError, and this adds the application-specific check before any
        // field is read.
        ResponseErrors.checkAppNotFound(response);

        final String code = response.getString("Code");
        final boolean allowsAnonymousTranslations = response
                .getBoolean("AllowsAnonymousTranslations");

        // Source and target lists share the same element shape, so both go through
        // parseTranslations; an empty array yields an empty Translation array.
        final Translation[] sourceTranslations = parseTranslations(response
                .getArray("SourceTranslations"));
        final Translation[] targetTranslations = parseTranslations(response
                .getArray("TargetTranslations"));

        return new Application(code, allowsAnonymousTranslations,
                sourceTranslations, targetTranslations);
    }

    /**
     * Unlike the translation calls, credentials travel here as form parameters, taken from the
     * arguments rather than the stored fields, and nothing is stored on success.
     */
    public final User verifyCredentials(final String username, final String password)
            throws IOException, InvalidCredentialsException {
        final String url = String.format("%s/%s/%s", baseUrl, "Account",
                "VerifyCredentials");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Username", username);
        params.put("Password", password);

        ApiObject response = post(url, params, null);
        ResponseErrors.checkInvalidCredentials(response);

        // The reply object itself carries FirstName, LastName and Username.
        return parseUser(response);
    }

    /**
     * No password is read back; only the three name fields are copied into the User.
     */
    private static User parseUser(ApiObject apiObject) {
        final String firstName = apiObject.getString("FirstName");
        final String lastName = apiObject.getString("LastName");
        final String username = apiObject.getString("Username");

        return new User(username, firstName, lastName);
    }

    public final User createAccount(final String username, final String password,
            final String email, final String firstName,
            final String lastName) throws IOException,
            UsernameTakenException, EmailTakenException {
        final String url = String
                .format("%s/%s/%s", baseUrl, "Account", "Create");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Username", username);
        params.put("Password", password);
        params.put("Email", email);
        params.put("FirstName", firstName);
        params.put("LastName", lastName);

        ApiObject response = post(url, params, null);
        // Username is checked before email, so when both are taken the caller sees
        // UsernameTakenException.
        ResponseErrors.checkUsernameTaken(response);
        ResponseErrors.checkEmailTaken(response);

        return parseUser(response);
    }

    public final TranslationString[] getPendingTranslationStrings(
            final int sourceTranslationId, final int targetTranslationId)
            throws IOException, AppNotFoundException,
            SourceTranslationNotAvailableException,
            TargetTranslationNotAvailableException {
        final String url = String.format("%s/%s/%s", baseUrl, "Translations",
                "GetPendingTranslationStrings");

        HashMap<String, String> params = new HashMap<String, String>();
        // Stored credentials go as headers; with none set, the request still goes out with an
        // empty header map.
        HashMap<String, String> headers = authParams();
        params.put("sourceTranslationId",
                Integer.toString(sourceTranslationId));
        params.put("targetTranslationId",
                Integer.toString(targetTranslationId));
        params.put("code", getApplicationCode());

        ApiObject response = post(url, params, headers);
        // Checks run app, then source, then target, so the first one that matches decides the
        // exception thrown.
        ResponseErrors.checkAppNotFound(response);
        ResponseErrors
                .checkSourceTranslationNotAvailable(response);
        ResponseErrors
                .checkTargetTranslationNotAvailable(response);

        return parsePendingStrings(response);
    }

    /**
     * Each element of PendingTranslationStrings becomes one TranslationString holding its id, the
     * single AcceptedTranslationStringValue object and every entry of its Translations array, in
     * server order. For example, two pending strings, the first with three translations, give a
     * two-element result whose first item holds a three-element array.
     */
    private TranslationString[] parsePendingStrings(ApiObject apiObject) {
        ApiArray translationStringsArray = apiObject
                .getArray("PendingTranslationStrings");
        final int numberOfStrings = translationStringsArray.size();
        TranslationString[] translationStrings = new TranslationString[numberOfStrings];

        for (int i = 0; i < numberOfStrings; i++) {
            ApiObject translationStringObject = translationStringsArray.get(i);
            final int translationStringId = translationStringObject
                    .getInt("TranslationStringId");
            ApiObject acceptedTranslationStringValueObject = translationStringObject
                    .getObject("AcceptedTranslationStringValue");
            final TranslationStringValue acceptedTranslationStringValue = parseValue(acceptedTranslationStringValueObject);

            ApiArray translationsArray = translationStringObject
                    .getArray("Translations");
            final int numberOfTranslations = translationsArray.size();
            TranslationStringValue[] translations = new TranslationStringValue[numberOfTranslations];

            for (int j = 0; j < numberOfTranslations; j++) {
                ApiObject translationValueObject = translationsArray.get(j);
                final TranslationStringValue translationValue = parseValue(translationValueObject);

                translations[j] = translationValue;
            }

            final TranslationString translationString = new TranslationString(
                    translationStringId, acceptedTranslationStringValue,
                    translations);

            translationStrings[i] = translationString;
        }

        return translationStrings;
    }

    /**
     * Shared by the pending-string parser and addTranslationStringValue; the creator is read from
     * the Username key.
     */
    private static TranslationStringValue parseValue(ApiObject valueObject) {
        final String value = valueObject.getString("Value");
        final String description = valueObject.getString("Description");
        final String creatorUsername = valueObject.getString("Username");

        return new TranslationStringValue(value, description, creatorUsername);
    }

    public final TranslationStringValue addTranslationStringValue(String value,
            String description, int sourceTranslationStringId, int targetTranslationId)
            throws IOException, AppNotFoundException,
            TargetTranslationNotAvailableException,
            SourceTranslationStringNotAvailableException,
            InvalidCredentialsException {
        final String url = String.format("%s/%s/%s", baseUrl,
                "TranslationStringValues", "AddTranslationStringValue");

        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> headers = authParams();

        // Keys are sent exactly as written, including their mixed first-letter casing.
        params.put("SourceTranslationStringId",
                String.valueOf(sourceTranslationStringId));
        params.put("targetTranslationId", String.valueOf(targetTranslationId));
        params.put("Value", value);
        params.put("Description", description);
        params.put("code", getApplicationCode());

        ApiObject response = post(url, params, headers);

        // Checks run app, target translation, source string, then credentials, and the first that
        // matches decides the exception.
        ResponseErrors.checkAppNotFound(response);
        ResponseErrors
                .checkTargetTranslationNotAvailable(response);
        ResponseErrors
                .checkSourceTranslationStringNotAvailable(response);
        ResponseErrors.checkInvalidCredentials(response);

        // The reply object itself holds the Value, Description and Username of the stored value,
        // so it is parsed directly rather than from a nested field.
        return parseValue(response);
    }

    /**
     * Sends one form-encoded POST and returns the parsed reply; params must be non-empty, and
     * headers may be null. Network failures and HTTP error statuses surface as IOException from
     * the connection calls.
     */
    private ApiObject post(String requestUrl, HashMap<String, String> params,
            HashMap<String, String> headers) throws IOException {
        URL url = new URL(requestUrl);
        // The cast requires an https address; with an http transcommu.url, openConnection returns
        // a plain HttpURLConnection and this line throws ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection) url
                .openConnection();
        connection.setRequestMethod("POST");

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection
                        .addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Enables writing a request body; the connect timeout set next is 20000 ms, that is 20
        // seconds.
        connection.setDoOutput(true);
        // Must be set before getOutputStream opens the connection, or it never applies.
        connection.setConnectTimeout(20000);

        // Process parameters
        StringBuilder parameters = new StringBuilder();

        // An empty map would leave the builder empty, and the deleteCharAt below would then throw
        // StringIndexOutOfBoundsException; every caller here puts at least one entry.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            final String key = entry.getKey();
            final String rawValue = entry.getValue();
            // Values are URL-encoded as UTF-8 (a space becomes +, an ampersand becomes %26) and
            // null values become empty, while keys are appended unencoded; HashMap iteration gives
            // no fixed parameter order.
            final String value = rawValue != null ? URLEncoder.encode(rawValue,
                    "UTF-8") : "";

            // Every pair ends in '&'; for example, a map holding only code=abc builds code=abc&
            // before the trailing character is removed.
            parameters.append(key + '=' + value + '&');
        }

        // Delete last '&'
        parameters.deleteCharAt(parameters.length() - 1);

        // Write post data
        final String postData = parameters.toString();
        // The writer uses the platform default charset; after URL encoding the values are ASCII,
        // and the keys here are ASCII literals.
        OutputStreamWriter outWriter = new OutputStreamWriter(
                connection.getOutputStream());
        outWriter.write(postData);
        // Flushing pushes the body onto the connection before getInputStream is asked for the
        // reply.
        outWriter.flush();

        // Read response
        InputStream in = connection.getInputStream();
        // getInputStream throws IOException for HTTP error statuses, so only successful replies
        // reach the reader.
        ResponseReader responseReader = new ResponseReader(in);
        ApiObject jsResponse = new ApiObject(responseReader);

        connection.disconnect();
        outWriter.close();

        // Runs on every reply, so the generic service-error check always comes before the caller's
        // specific checks.
        ResponseErrors.checkError(jsResponse);

        return jsResponse;
    }

    /**
     * Maps each element to a Translation built from TranslationId, LanguageCode and
     * LocalLanguageName, in array order.
     */
    private static Translation[] parseTranslations(ApiArray array)
            throws ResponseParseException {
        final int n = array.size();
        Translation[] translations = new Translation[n];

        for (int i = 0; i < n; i++) {
            ApiObject translationObject = array.get(i);
            final int id = translationObject.getInt("TranslationId");
            final String languageCode = translationObject
                    .getString("LanguageCode");
            final String localLanguageName = translationObject
                    .getString("LocalLanguageName");
            translations[i] = new Translation(id, languageCode,
                    localLanguageName);
        }

        return translations;
    }
}
