// Stand-in for the DataSnap REST client connection. It talks to the stand-in sync server in
// stubs/server: each call is an HTTP POST of a JSON object of named parameters to
// <protocol>://<host>:<port>[/<urlPath>]/<method>, answered by a JSON object.
package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DSRESTConnection {

    private String mHost = "127.0.0.1";
    private int mPort = 8181;
    private String mProtocol = "http";
    private String mUrlPath = "";
    private String mUserName = "";
    private String mPassword = "";
    private int mConnectionTimeout = 0;     // milliseconds, 0 = no limit
    private int mCommunicationTimeout = 0;  // milliseconds, 0 = no limit

    public DSRESTConnection() {
    }

    public String getHost() { return mHost; }
    public void setHost(String pHost) { mHost = pHost; }

    public int getPort() { return mPort; }
    public void setPort(int pPort) { mPort = pPort; }

    /** "http" (default) or "https". */
    public String getProtocol() { return mProtocol; }
    public void setProtocol(String pProtocol) { mProtocol = pProtocol; }

    /** Optional path put before the method name, e.g. "api"; empty by default. */
    public String getUrlPath() { return mUrlPath; }
    public void setUrlPath(String pUrlPath) { mUrlPath = pUrlPath; }

    public String getUserName() { return mUserName; }
    public void setUserName(String pUserName) { mUserName = pUserName; }

    public String getPassword() { return mPassword; }
    public void setPassword(String pPassword) { mPassword = pPassword; }

    /** Time allowed to open the connection, in milliseconds. */
    public int getConnectionTimeout() { return mConnectionTimeout; }
    public void setConnectionTimeout(int pMillis) { mConnectionTimeout = pMillis; }

    /** Time allowed waiting for the answer, in milliseconds. */
    public int getCommunicationTimeout() { return mCommunicationTimeout; }
    public void setCommunicationTimeout(int pMillis) { mCommunicationTimeout = pMillis; }

    /** The URL a method is posted to. */
    public String getMethodURL(String pMethod) {
        String vProtocol = mProtocol == null || mProtocol.trim().isEmpty() ? "http" : mProtocol.trim();
        String vPath = mUrlPath == null ? "" : mUrlPath.trim();
        while (vPath.startsWith("/")) vPath = vPath.substring(1);
        while (vPath.endsWith("/")) vPath = vPath.substring(0, vPath.length() - 1);
        return vProtocol + "://" + mHost + ":" + mPort + "/" + (vPath.isEmpty() ? "" : vPath + "/") + pMethod;
    }

    /**
     * Posts the parameters to the method and returns the answer object. The user name and password,
     * when a user name is set, go in a Basic Authorization header.
     */
    public JsonObject execute(String pMethod, JsonObject pParams) throws DSRESTException {
        String vUrl = getMethodURL(pMethod);
        HttpURLConnection vConn = null;
        int vStatus = -1;
        try {
            vConn = (HttpURLConnection) new URL(vUrl).openConnection();
            vConn.setRequestMethod("POST");
            vConn.setConnectTimeout(mConnectionTimeout);
            vConn.setReadTimeout(mCommunicationTimeout);
            vConn.setDoOutput(true);
            vConn.setUseCaches(false);
            vConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            vConn.setRequestProperty("Accept", "application/json");
            if (mUserName != null && !mUserName.isEmpty()) {
                String vCredentials = mUserName + ":" + (mPassword == null ? "" : mPassword);
                vConn.setRequestProperty("Authorization", "Basic " + base64(vCredentials.getBytes("UTF-8")));
            }
            byte[] vBody = (pParams == null ? new JsonObject() : pParams).toString().getBytes("UTF-8");
            vConn.setFixedLengthStreamingMode(vBody.length);
            OutputStream vOut = vConn.getOutputStream();
            try {
                vOut.write(vBody);
            } finally {
                vOut.close();
            }
            vStatus = vConn.getResponseCode();
            InputStream vIn = vStatus >= 400 ? vConn.getErrorStream() : vConn.getInputStream();
            String vText = vIn == null ? "" : readAll(vIn);
            if (vStatus != HttpURLConnection.HTTP_OK) {
                throw new DSRESTException(pMethod + ": HTTP " + vStatus + " " + errorText(vText), vStatus, null);
            }
            JsonElement vAnswer = JsonParser.parseString(vText);
            if (!vAnswer.isJsonObject()) {
                throw new DSRESTException(pMethod + ": answer is not a JSON object", vStatus, null);
            }
            return vAnswer.getAsJsonObject();
        } catch (DSRESTException e) {
            throw e;
        } catch (IOException e) {
            throw new DSRESTException(pMethod + ": cannot reach " + vUrl + " (" + e + ")", vStatus, e);
        } catch (RuntimeException e) {  // bad URL parts, JSON parse errors
            throw new DSRESTException(pMethod + ": " + e, vStatus, e);
        } finally {
            if (vConn != null) vConn.disconnect();
        }
    }

    private static String errorText(String pBody) {
        try {
            JsonElement vError = JsonParser.parseString(pBody).getAsJsonObject().get("error");
            if (vError != null && !vError.isJsonNull()) return vError.getAsString();
        } catch (RuntimeException ignored) {
            // not the server's JSON error shape: show the body as it is
        }
        return pBody;
    }

    private static String readAll(InputStream pIn) throws IOException {
        try {
            ByteArrayOutputStream vBuffer = new ByteArrayOutputStream();
            byte[] vChunk = new byte[8192];
            int vRead;
            while ((vRead = pIn.read(vChunk)) != -1) vBuffer.write(vChunk, 0, vRead);
            return vBuffer.toString("UTF-8");
        } finally {
            pIn.close();
        }
    }

    private static final char[] BASE64 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** Standard Base64 without line breaks (java.util.Base64 needs Android API 26). */
    static String base64(byte[] pData) {
        StringBuilder vOut = new StringBuilder((pData.length + 2) / 3 * 4);
        for (int i = 0; i < pData.length; i += 3) {
            int b0 = pData[i] & 0xff;
            int b1 = i + 1 < pData.length ? pData[i + 1] & 0xff : 0;
            int b2 = i + 2 < pData.length ? pData[i + 2] & 0xff : 0;
            vOut.append(BASE64[b0 >> 2]);
            vOut.append(BASE64[((b0 & 3) << 4) | (b1 >> 4)]);
            vOut.append(i + 1 < pData.length ? BASE64[((b1 & 15) << 2) | (b2 >> 6)] : '=');
            vOut.append(i + 2 < pData.length ? BASE64[b2 & 63] : '=');
        }
        return vOut.toString();
    }
}
