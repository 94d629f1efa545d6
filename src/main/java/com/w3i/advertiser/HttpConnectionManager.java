package com.w3i.advertiser;

import com.w3i.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHttpResponse;

/**
 * Sends JSON posts over HTTP or HTTPS through Apache HttpClient. Every request builds a new key
 * store, socket factory and connection manager; nothing is kept between calls.
 */
public class HttpConnectionManager {

    /**
     * Create and return an empty {@code KeyStore} to be used for the SSL socket factory of
     * this process.
     *
     * @return
     *     The {@code KeyStore} to be used in this process, or null on failure.
     */
    private KeyStore getDefaultKeyStore() {

        KeyStore trustStore = null;
        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty store. Without it the store stays
            // uninitialized, and size() in getSSLSocketFactory would throw KeyStoreException.
            trustStore.load(null, null);
        } catch (KeyStoreException kex) {
            Log.e("Exception caught: " + kex);
            kex.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        } catch (CertificateException e) {
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure returns null, which getConnectionManager turns into an SSLException.
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        }

        return trustStore;

    }

    /**
     * Create a {@code SSLSocketFactory} from the given {@code KeyStore}. An empty {@code KeyStore}
     * uses the platform's default trusted certificates.
     *
     * @param keystore
     *     The {@code KeyStore} object the socket factory is built from.
     * @return
     *     The {@code SSLSocketFactory}, or null on failure.
     */
    private SSLSocketFactory getSSLSocketFactory(final KeyStore keystore) {

        SSLSocketFactory socketFactory = null;
        try {
            // The store from getDefaultKeyStore is always empty, so in practice null is passed
            // here.
            socketFactory = new SSLSocketFactory(keystore.size() > 0 ? keystore : null);
        } catch (KeyManagementException e) {
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        } catch (KeyStoreException e) {
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure returns null, which getConnectionManager turns into an SSLException.
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        }

        return socketFactory;

    }

    /**
     * Initialize the {@code HttpPost} object that will be used to send requests to the server.
     *
     * @param url
     *     The URL of the server this {@code HttpPost} will connect to.
     * @param request
     *     The JSON text that will be sent UTF-8 encoded in the post.
     * @return
     *     The HttpPost to be used to send requests to the server.
     */
    private HttpPost populatePost(final String url, final String request) {

        HttpPost httppost = new HttpPost(url);

        StringEntity stringEntity = null;
        try {
            // If encoding fails, the post is returned without a body and without the JSON headers.
            stringEntity = new StringEntity(request, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Exception caught: " + e);
            e.printStackTrace();
        }
        if (null != stringEntity) {
            httppost.setHeader("Content-Type", "application/json");
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Accept-Encoding", "gzip");
            httppost.setEntity(stringEntity);
        }

        return httppost;

    }

    /**
     * Create the {@code HttpClient} to be used to execute posts to the server and execute the post.
     *
     * @param mgr
     *     The {@code ClientConnectionManager} that will handles the connection with the server.
     * @param httpPost
     *     The {@code HttpPost} request object that will be sent to the server via the connection.
     * @return
     *     The server's response.
     * @throws ClientProtocolException
     *    If unable to create {@code HttpResponse}.
     * @throws IOException
     *     If a failure occur while server is executing its httppost action.
     */
    private BasicHttpResponse executePost(final ClientConnectionManager mgr, final HttpPost httpPost)
            throws ClientProtocolException, IOException {

        DefaultHttpClient client = new DefaultHttpClient();
        // The first client only supplies default params; the request runs on the client built over
        // the given connection manager.
        HttpClient httpclient = new DefaultHttpClient(mgr, client.getParams());
        // The cast requires the response to be a BasicHttpResponse; any other type throws
        // ClassCastException.
        return (BasicHttpResponse)httpclient.execute(httpPost);

    }

    /**
     * Initialize the {@code HttpClient}.
     *
     * @return
     *     The HttpClient to be used to send requests to the server via HTTP requests or HTTPS requests,
     *     or null if it cannot be created.
     */
    public HttpClient getHttpClient() {

        HttpClient httpclient = null;

        DefaultHttpClient client = new DefaultHttpClient();
        try {
            // getConnectionManager throws SSLException when the key store or socket factory cannot
            // be built, and in that case this method returns null.
            httpclient = new DefaultHttpClient(getConnectionManager(), client.getParams());
            Log.d("HttpConnectionManager: HttpClient created");
        }
        catch (SSLException e) {
            Log.d("HttpConnectionManager: cannot create HttpClient");
            e.printStackTrace();
        }

        return httpclient;

    }

    /**
     * Generate the response from entity and store it in a string.
     *
     * @param response
     *     The {@code HttpResponse} returned from the ad server.
     * @return
     *     A StringBuilder that hold the generated response string.
     * @throws IllegalStateException
     *      The connection was gone.
     * @throws IOException
     *      If readings from input stream failed.
     */
    private StringBuilder getResponseAsString(final BasicHttpResponse response) throws IllegalStateException, IOException {

        // The entity stream is read to its end here and is not closed by this method.
        InputStream is = response.getEntity().getContent();
        // populatePost asks for gzip, so a server may send the body compressed.
        Header encoding = response.getEntity().getContentEncoding();
        if (null != encoding && "gzip".equalsIgnoreCase(encoding.getValue())) {
            is = new GZIPInputStream(is);
        }
        Reader reader = new InputStreamReader(is, "UTF-8");
        StringBuilder responseAsString = new StringBuilder();
        int charsRead;
        char[] buffer = new char[512];

        // read returns -1 at end of stream, which ends the loop.
        while ((charsRead = reader.read(buffer, 0, buffer.length)) > 0) {
            // The reader decodes the UTF-8 body, so a character split across chunks stays whole.
            responseAsString.append(buffer, 0, charsRead);
        }

        return responseAsString;

    }

    /**
     * Configure the connection (including key store and host name verifier as needed to establish
     * a successful connection).
     *
     * @return
     *     The {@code ClientConnectionManager} used with this connection.
     * @throws SSLException
     *     If the connection manager cannot be created due to problems with the key store or socket factory.
     */
    private ClientConnectionManager getConnectionManager() throws SSLException {

            // Get an empty keystore.
            KeyStore trustStore = getDefaultKeyStore();
            if (null == trustStore) {
                // Thrown before any network activity, so executeServerRequest fails without
                // sending anything.
                throw new SSLException("Unable to access valid KeyStore. Aborting request.");
            }

            // Create a connection factory and set the host name verifier.
            SSLSocketFactory socketFactory = getSSLSocketFactory(trustStore);
            if (null == socketFactory) {
                throw new SSLException("Unable to initialize SocketFactory.  Aborting request.");
            }
            // The cast in setHostnameVerifier below relies on this constant implementing
            // X509HostnameVerifier.
            HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Used only for its default params.
            DefaultHttpClient client = new DefaultHttpClient();

            // Register the host factory object and name verifier for the the HTTP and HTTPS protocols.
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // Both schemes are registered, so one manager serves http and https URLs on the
            // default ports 80 and 443.
            schemeRegistry.register(new Scheme("https", socketFactory, 443));

            // Setup the connection manager to use our configured socket factories and to handle all of our requests.
            SingleClientConnManager connectionManager = new SingleClientConnManager(client.getParams(), schemeRegistry);

            // In case the connection tries to use the javax.net.ssl classes to handle our calls, make sure it honors our host name settings.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            // The HttpsURLConnection default set just above is process-wide and stays in place
            // after this method returns.
            return connectionManager;

    }

    /**
     * Sends a post request to the given server address and returns the response body.
     *
     * @param url
     *     The server address that this method is sending the post request to.
     * @param request
     *     The JSON text that will be sent UTF-8 encoded in the post.
     * @return
     *     The response body from the server.
     */
    public String executeServerRequest(String url, String request) throws ClientProtocolException, IOException, SSLException {

        // Builds a new SingleClientConnManager on every call and shuts it down when done.
        ClientConnectionManager manager = this.getConnectionManager();
        try {
            HttpPost post = populatePost(url, request);
            BasicHttpResponse response = executePost(manager, post);
            StringBuilder responseAsString = getResponseAsString(response);

            Log.i("==============Result==============");
            // The status line is only logged; the body is returned whatever the status code is.
            Log.i("Response is: " + response.getStatusLine().toString());
            Log.i("Response is: " + responseAsString.toString());

            return responseAsString.toString();
        } finally {
            manager.shutdown();
        }
    }

}
