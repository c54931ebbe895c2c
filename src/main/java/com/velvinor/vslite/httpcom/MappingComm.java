/*
 * Runs mapping and reverse-geocoding requests through Communicator and saves their results into
 * the given SharedPreferences. The caller picks one callback set with setMappingCallback or
 * setGeoCallback before calling getData. On response, error or timeout, the instance pushes itself
 * onto the shared stack so that stack can hand it out again.
 */
package com.velvinor.vslite.httpcom;

import android.content.SharedPreferences;

import com.velvinor.vslite.VSLogger;

import java.util.Stack;

/**
 * 
 * Handles outgoing server calls to Mapping and GEO Reverse API.
 * 
 *
 */
public class MappingComm extends Communicator {
    
    private static final String TAG = "MappingComm";

    private SharedPreferences preferences;
    private String address;
    private Stack<MappingComm> commPool;
    
    
    private HttpCommHandler mappingCallback = new HttpCommHandler() {

        @Override
        public void responseReceived(String result) {
        	VSLogger.writeLog(TAG, "Mapping response = " + result);
            // Communicator joins response lines with SEPARATOR, so a three-line body such as 3,
            // a=b, x becomes category 3 and params a=b.
            String[] responseArr = result.split(SEPARATOR);
            // Needs exactly three fields: an int category, the params, and a third that is not
            // stored. Any other count stores nothing.
            if (responseArr.length == 3) {
                SharedPreferences.Editor editor = preferences.edit();
                // A first field that is not an integer throws here, before the commit and before
                // the instance goes back on the stack.
                editor.putInt("category", Integer.parseInt(responseArr[0]));
                editor.putString("params", responseArr[1]);
                editor.commit();
            }
            returnToPool();
        }

        @Override
        public void errorReceived(int error) {
        	VSLogger.writeLog(TAG, "Mapping error received");
            returnToPool();
        }

        @Override
        public void timeoutReceived() {
        	VSLogger.writeLog(TAG, "Mapping timeout received");
            returnToPool();
        }
    };

    private HttpCommHandler geoCallback = new HttpCommHandler() {

        @Override
        public void responseReceived(String result) {
        	VSLogger.writeLog(TAG, "GEO response = " + result);
            SharedPreferences.Editor editor = preferences.edit();
            // Saves whatever address was set last, so setGeoCallback must not be called again on
            // this instance until the response arrives.
            editor.putString("homeaddress", address);
            editor.putString("homecoordinates", result);
            editor.commit();
            returnToPool();
        }

        @Override
        public void errorReceived(int error) {
        	VSLogger.writeLog(TAG, "Mapping error received");
            returnToPool();
        }

        @Override
        public void timeoutReceived() {
        	VSLogger.writeLog(TAG, "Mapping timeout received");
            returnToPool();
        }
    };

    public MappingComm(SharedPreferences preferences, Stack<MappingComm> commPool) {
        this.preferences = preferences;
        this.commPool = commPool;
    }

    public void setMappingCallback() {
        setHttpCommHandler(mappingCallback);
    }

    public void setGeoCallback(String address) {
        this.address = address;
        setHttpCommHandler(geoCallback);
    }
    
    private void returnToPool() {
        // No check for repeats: each finished request pushes the same instance once.
        commPool.push(this);
    }
}
