package com.velvinor.vslite.httpcom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvinor.vslite.VSLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class opens an HTTP connection in a new thread and receives data returned from the server to the caller of
 * the service using a Handler or a callback interface. The service can be used by calling getData method with relevant
 * parameters set.
 */
public class Communicator {

    public static final String TAG = "Communicator";

    private String url;
    private int connectionTimeout;
    private int readTimeout;
    private String methodType;
    private String urlParameters;
    private boolean isSecure;
    private HttpCommHandler httpCommHandler;
    
    /**
     * Every getData starts a new Thread on this one Runnable, which reads url and the other fields
     * when it runs, not when getData was called.
     */
    private Runnable commThread;

    /**
     * Message codes of this class, not HTTP status codes.
     */
    public static final int HTTP_STATUS_OK = 1;
    public static final int HTTP_STATUS_ERROR = 2;
    public static final int HTTP_STATUS_TIMEOUT = 3;
    public static final int HTTP_STATUS_FORBIDDEN = 4;
    
    /**
     * Joins response lines in the result; MappingComm splits on it.
     */
    public static final String SEPARATOR="#";

    /**
     * Set the callback interface to receive the responses from network connection
     */
    public void setHttpCommHandler(HttpCommHandler httpCommHandler) {
        this.httpCommHandler = httpCommHandler;
    }

    public Communicator() {
    	this(null);
    }
    
    public Communicator(HttpCommHandler httpCommHandler){
    	setHttpCommHandler(httpCommHandler);
    	commThread = new CommThread();
    }

    /**
     * Receive the session data to perform the HTTP GET or POST request to the service and return the
     * output stream of the request. Uses default connection and read timeouts (1000 and 3000 respectively).
     *
     * @param urlString		Connection URL string in the form of http(s)://domain.tld/a/b/c/d.e
     * @param isSecure      Determines whether the url points to a secure HTTPS or not
     * @param methodType	GET or POST request type
     */
    public void getData(String urlString, boolean isSecure, String methodType) {
        // Milliseconds: 1000 to connect, 3000 to read.
        getData(urlString, isSecure, methodType, 1000, 3000);
    }

    /**
     * Receive the session data to perform the HTTP GET or POST request to the service and return the
     * output stream of the request.
     *
     * @param urlString     	Connection URL string in the form of http(s)://domain.tld/a/b/c/d.e
     * @param isSecure      	Determines whether the url points to a secure HTTPS or not
     * @param methodType    	GET or POST request type
     * @param connectionTimeout Connection timeout to be used for the connection
     * @param readTimeout   	Read timeout to be used for the connection
     * @param urlParameters 	Body written for POST requests
     */

    public void getData(String urlString, boolean isSecure, String methodType,
                                    int connectionTimeout, int readTimeout, String urlParameters) {
        this.url = urlString;
        this.isSecure = isSecure;
        // Upper-cased so "get" or "post" also work; openHttpConnection compares against the
        // upper-case forms. A null methodType throws here.
        this.methodType = methodType.toUpperCase();
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.urlParameters = urlParameters;

        // Any other method only logs; no thread starts and no callback fires.
        if (methodType.toUpperCase().equals("GET") || methodType.toUpperCase().equals("POST")) {
        	new Thread(commThread).start();
        	
        } else {
        	VSLogger.writeLog(TAG, "Invalid parameter passed, no connection is to be opened");
        }
    }

    /**
     * Receive the session data to perform the HTTP GET or POST request to the service and return the
     * output stream of the request.
     *
     * @param urlString     	Connection URL string in the form of http(s)://domain.tld/a/b/c/d.e
     * @param isSecure			Determines whether the url points to a secure HTTPS or not
     * @param methodType    	GET or POST request type
     * @param connectionTimeout Connection timeout to be used for the connection
     * @param readTimeout   	Read timeout to be used for the connection
     */
    public void getData(String urlString, boolean isSecure, String methodType,
                        int connectionTimeout, int readTimeout) {
    	getData(urlString, isSecure, methodType, connectionTimeout, readTimeout, null);
    }

    /**
     * Opens an HTTP connection and returns the response input stream if the response code is 200 (OK).
     *
     * @param urlStr        	The URL String to open a connection with
     * @param isSecure      	Determines whether an HTTP or an HTTPS connection is needed
     * @param methodType    	GET or POST request type
     * @param urlParameters 	Body written for POST requests
     * @return              If the connection is made successfully, the function returns the input stream responsed by the server.
     *                      In case of any error, null is returned
     * @throws IOException  In case of HTTP connection error
     */
    private InputStream openHttpConnection(String urlStr, boolean isSecure, String methodType, String urlParameters)
            throws IOException {
        InputStream inStream = null;
        HttpURLConnection connection;
        try {
            URL url = new URL(urlStr);
            if (isSecure) {
            	VSLogger.writeLog(TAG, "Open a secure connection");
                // isSecure has to match the URL scheme: an http URL with isSecure true fails this
                // cast with a ClassCastException, which none of CommThread's catches handle.
                connection = (HttpsURLConnection) url.openConnection();
            } else {
            	VSLogger.writeLog(TAG, "Open a connection");
                connection = (HttpURLConnection) url.openConnection();
            }


            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            // Timeouts and method must be set before the connection is opened.
            connection.setConnectTimeout(connectionTimeout);
            connection.setRequestMethod(methodType);
            connection.setReadTimeout(readTimeout);

            if (methodType.equals("GET")) {
                connection.setDoInput(true);
            } else if (methodType.equals("POST")) {
                connection.setDoOutput(true);
                // getOutputStream opens the connection itself, so connect() below adds nothing for
                // POST. writeBytes keeps only the low byte of each char, and a null body throws.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
            }

            connection.connect();

            int resCode = connection.getResponseCode();
            // 403 reaches CommThread as an exception so it becomes HTTP_STATUS_FORBIDDEN; any
            // other non-200 code returns null.
            if (resCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new InvalidAPIKeyException();
            } else if (resCode == HttpURLConnection.HTTP_OK) {
            	VSLogger.writeLog(TAG, "Connection result code OK");
                inStream = connection.getInputStream();
            } else {
            	VSLogger.writeLog(TAG, "Connection result error with code = " + resCode
                        + " & message = " + connection.getResponseMessage());
            }
        } catch (IOException e) {
        	VSLogger.writeLog(TAG, "Open HTTP connection IOException was thrown");
            // Rethrown so CommThread can choose the status from the exception type.
            throw e;
        }
        return inStream;
    }

    /**
     * Built with the default constructor, so it binds to the looper of the thread that constructs
     * the Communicator; callbacks run on that thread, and a thread without a looper cannot
     * construct one.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (httpCommHandler == null) {
            	VSLogger.writeLog(TAG, "No communication handler is defined");
            } else {
            	VSLogger.writeLog(TAG, "Handling the response message");
                switch (msg.what) {
                    case Communicator.HTTP_STATUS_OK:
                    	VSLogger.writeLog(TAG, "Response received from the server");
                        httpCommHandler.responseReceived(msg.getData().getString("result"));
                        break;
                    case Communicator.HTTP_STATUS_TIMEOUT:
                    	VSLogger.writeLog(TAG, "Timeout");
                        httpCommHandler.timeoutReceived();
                        break;
                    case Communicator.HTTP_STATUS_FORBIDDEN:
                    	VSLogger.writeLog(TAG, "Error in HTTP request (FORBIDDEN)");
                        httpCommHandler.errorReceived(HttpURLConnection.HTTP_FORBIDDEN);
                        break;
                    case Communicator.HTTP_STATUS_ERROR:
                    	VSLogger.writeLog(TAG, "Error in HTTP request");
                        // Passes msg.what, so errorReceived gets 2 here but 403 for FORBIDDEN.
                        httpCommHandler.errorReceived(msg.what);
                        break;
                }
            }
        }
    };

    public class CommThread implements Runnable {

        @Override
        public void run() {
            Looper.prepare();

            Bundle bundle = new Bundle();
            // Every caught path sends exactly one message.
            Message msg = Message.obtain();
            try {
                InputStream inputStream = openHttpConnection(url, isSecure, methodType, urlParameters);
                if (inputStream != null) {
                	VSLogger.writeLog(TAG, "Reading the server response");
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(inputStream));
                    String line;
                    // Lines are joined with SEPARATOR and the trailing one is cut. Example: body
                    // lines "5", "a", "b" give "5#a#b"; an empty body gives "".
                    String result = "";
                    while ((line = in.readLine()) != null) {
                        result += line+SEPARATOR;
                    }
                    in.close();
                    bundle.putString("result", result.substring(0, result.length() != 0 ? result.length
                            () - 1 : 0));
                    msg.what = Communicator.HTTP_STATUS_OK;
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);

                } else {
                	VSLogger.writeLog(TAG, "Error in retreiving the input stream. A connection error has occurred");
                    msg.what = Communicator.HTTP_STATUS_ERROR;
                    bundle.putString("result",
                            "Error in retreiving the input stream. A connection error has occurred");
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                }
            } catch (MalformedURLException e) {
            	// This catch and the timeout catch must stay above the IOException catch; Java
            	// rejects a subclass catch placed after its superclass.
            	VSLogger.writeLog(TAG, "Error in the URL string passed");
                msg.what = Communicator.HTTP_STATUS_ERROR;
                bundle.putString("result", "Error in the URL string passed");
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            } catch (SocketTimeoutException e) {
            	VSLogger.writeLog(TAG, "Timeout exception");
                msg.what = Communicator.HTTP_STATUS_TIMEOUT;
                bundle.putString("result", "Timeout exception");
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            } catch (InvalidAPIKeyException iae) {
            	VSLogger.writeLog(TAG,  "InvalidAPIKey Exception");
                msg.what = Communicator.HTTP_STATUS_FORBIDDEN;
                bundle.putString("result", "InvalidAPIKey exception");
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            } catch (IOException e) {
            	VSLogger.writeLog(TAG, "Error in reading the input stream");
                msg.what = Communicator.HTTP_STATUS_ERROR;
                bundle.putString("result", "Error in reading the input stream");
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            } finally {
                Looper.myLooper().quit();
                Looper.loop();
            }
        }
    }
}
