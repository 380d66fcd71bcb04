// Stand-in for the maker's plant-recognition client (com.tld.company, not published): sends the
// picture's bytes to the recognition service and hands its candidates (best first) to the
// listener. The service is reached at <server>/recognize, where the setting "server" (a JVM
// system property, as the app's backend uses) points; without it the recognition fails.
package com.tld.company.upload;

import android.os.AsyncTask;

import com.tld.company.bean.HblFlowerInfo;
import com.tld.company.http.InvocationError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Recognize2AsyncTask extends AsyncTask<Void, Void, Object> {
    private final byte[] image;
    private final String extra;
    private final int requestCode;
    private final OnRecognizeListener<List<HblFlowerInfo>> listener;

    Recognize2AsyncTask(byte[] image, String extra, int requestCode, OnRecognizeListener<List<HblFlowerInfo>> listener) {
        this.image = image;
        this.extra = extra == null ? "" : extra;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        String server = System.getProperty("server");
        if (server == null || server.isEmpty()) return new InvocationError(-1, "no recognition service");
        if (image == null || image.length == 0) return new InvocationError(-2, "no picture");
        try {
            URL url = new URL(server + "/recognize?extra=" + URLEncoder.encode(extra, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "image/jpeg");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(image);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) > 0; ) body.write(buffer, 0, n);
                }
            }
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            if (status != 200 || reply.optInt("code", -3) != 0)
                return new InvocationError(reply.optInt("code", status), reply.optString("message"));
            JSONArray results = reply.getJSONArray("results");
            List<HblFlowerInfo> list = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject r = results.getJSONObject(i);
                list.add(new HblFlowerInfo(r.getString("name"), r.optString("description"), r.optDouble("score", 0)));
            }
            return list;
        } catch (Exception e) {
            return new InvocationError(-3, String.valueOf(e.getMessage()));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        if (listener == null) return;
        if (result instanceof InvocationError) listener.onFail((InvocationError) result);
        else listener.onSuccess((List<HblFlowerInfo>) result);
    }
}
