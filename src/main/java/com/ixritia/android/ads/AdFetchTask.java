/*
 * AsyncTask that requests one ad on a worker thread, parses the JSON reply and downloads any icon
 * or image it names. It reports the outcome only through the view's fetchState: 3 for ready, -1 or
 * -2 as sent by the server, 101 for a network error and 102 for bad or incomplete data. Parsed
 * fields stay in the task and are read through its getters. onPreExecute resets them to defaults
 * first, and onPostExecute stores the raw JSON as the result.
 */
package com.ixritia.android.ads;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class AdFetchTask extends AsyncTask<String, Void, String> {

  final AdVision view;

  private String result;
  private String type;
  private String iconUrl;
  private String text;
  private String textColor;
  private Bitmap iconBitmap;
  private String imageUrl;
  private Bitmap imageBitmap;
  private String animatedUrl;
  private String url;
  private String defaultColor;
  private String backColor;
  private Bitmap bgImage;

  AdFetchTask(final AdVision vision) {
    this.view = vision;
  }

  private String requestAd(final int unused) {

    String jsonData = "";

    String httpRequestUrl = "https://api.adserver.example/sp_ad/sp/ad2.jsp?sid=" + view.siteId;
    HttpClient httpClient = new DefaultHttpClient();
    HttpParams params = httpClient.getParams();
    HttpConnectionParams.setConnectionTimeout(params, 5000);  // 接続タイムアウト
    HttpConnectionParams.setSoTimeout(params, 5000);          // データ取得タイムアウト

    HttpGet httpGet = new HttpGet(httpRequestUrl);
    // Device details from DeviceInfo go in request headers; AdUtils.downloadBitmap sends the same
    // set.
    httpGet.addHeader("yichaadv-uid", DeviceInfo.getUid());
    httpGet.addHeader("yichaadv-sys", DeviceInfo.getSystem());
    httpGet.addHeader("yichaadv-appid", DeviceInfo.getAppId());
    httpGet.addHeader("yichaadv-model", DeviceInfo.getModel());
    httpGet.addHeader("yichaadv-osver", DeviceInfo.getOsVersion());
    httpGet.addHeader("yichaadv-sdkver", DeviceInfo.getSdkVersion());
    HttpResponse httpResponse = null;

    try {
      httpResponse = httpClient.execute(httpGet);
    } catch (ClientProtocolException ex) {
      ex.printStackTrace();
      httpClient.getConnectionManager().shutdown();
      resetOnNetworkError();
      return "";
    } catch (IOException ex) {
      ex.printStackTrace();
      httpClient.getConnectionManager().shutdown();
      resetOnNetworkError();
      return "";
    }

    // A non-200 status skips reading, so jsonData stays empty, the JSONObject parse below throws,
    // and fetchState becomes 102.
    if (null != httpResponse &&
        HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {

      HttpEntity entity = httpResponse.getEntity();
      try {
        jsonData = EntityUtils.toString(entity);
      } catch (ParseException ex) {
        httpClient.getConnectionManager().shutdown();
        resetOnNetworkError();
        return "";
      } catch (IOException ex) {
        httpClient.getConnectionManager().shutdown();
        resetOnNetworkError();
        return "";
      } finally {
        // A failure while releasing the entity marks 101 but does not return, so a body that was
        // read successfully is still parsed and sets fetchState again.
        try {
          entity.consumeContent();
        } catch (IOException ex) {
          resetOnNetworkError();
        }
      }
    }
    httpClient.getConnectionManager().shutdown();

    try {
      JSONObject jo = new JSONObject(jsonData);

      type = jo.getString("Type");
      String imgType = "";

      // Type 0 is a text ad with an icon, 1 a still or gif image, and 2 an animated image given by
      // URL; any other value, including -1 and -2, falls through to the checks below.
      switch (Integer.valueOf(type)) {

        case 0:
          iconUrl = jo.getString("Icon");
          iconBitmap = AdUtils.downloadBitmap(iconUrl);
          text = jo.getString("Text0");
          textColor = "#" + jo.getString("TextColor");

          // Downloads and caches the shared background bitmap for later getBgImage calls.
          getBgImage();
          break;

        case 1: {
          imgType = jo.getString("ImgType");

          if (imgType.equals("gif")) {
            animatedUrl = jo.getString("ImgUrl");
          } else {
            imageUrl = jo.getString("ImgUrl");
            imageBitmap = AdUtils.downloadBitmap(imageUrl);

            // A still image that fails to download gives fetchState 102, so the handler fetches
            // again after its backoff.
            if (imageBitmap == null) {
              //エラーの場合にはリトライ
              resetOnMissingImage();
              return "";
            }
          }
        }
          break;

        case 2:
          animatedUrl = jo.getString("ImgUrl");
          break;

        default:
          break;
      }

      if (Integer.valueOf(type) == -1) {
        view.fetchState = -1;

      } else if (Integer.valueOf(type) == -2) {
        view.fetchState = -2;

      } else {
        // A gif in type 1 is reported as type 2, so readers treat it like an animated ad using
        // animatedUrl.
        if (imgType.equals("gif")) {
          type = "2";
        }

        // Colour and click URL are read for every ad that is not -1 or -2; a missing key throws
        // JSONException and gives 102 instead of 3.
        backColor = "#" + jo.getString("Color");
        url = jo.getString("Url");
        view.fetchState = 3;
      }

    } catch (JSONException ex) {
      resetOnParseError();
      ex.printStackTrace();
      jsonData = "";
    }
    return jsonData;
  }

  private void resetDefaults() {
    result = "";
    type = "0";
    iconUrl = "";
    text = "";
    textColor = "#FFFFFF";
    imageUrl = "";
    url = "";
    defaultColor = "#FFFFFF";
    backColor = "#000000";
  }

  /**
   * Parse errors and missing images set only fetchState, to 102, while resetOnNetworkError also
   * sets displayState.
   */
  private void resetOnParseError() {
    resetDefaults();
    view.fetchState = 102;
  }

  private void resetOnMissingImage() {
    resetDefaults();
    view.fetchState = 102;
  }

  /**
   * Setting displayState to 101 makes the handler start the error timer as well as the retry
   * timer.
   */
  private void resetOnNetworkError() {
    resetDefaults();
    view.fetchState = 101;
    view.displayState = 101;
  }

  /**
   * Downloaded on the first call and cached; a failed download leaves the field null, so the next
   * call tries again.
   */
  public Bitmap getBgImage() {
    if (null == this.bgImage)
      this.bgImage = AdUtils.downloadBitmap("https://img.adserver.example/ads/images/t000_0.png");
    return this.bgImage;
  }

  protected String fetchAd(final String... params) {
    return requestAd(0);
  }

  protected void setResult(final String adJson) {
    result = adJson;
  }

  public String getResult() {
    return result;
  }

  public String getType() {
    return type;
  }

  public Bitmap getIconBitmap() {
    return iconBitmap;
  }

  @Override
  protected String doInBackground(final String... params) {
    return fetchAd(params);
  }

  public Bitmap getImageBitmap() {
    return imageBitmap;
  }

  public String getAnimatedUrl() {
    return animatedUrl;
  }

  public String getText() {
    return text;
  }

  public String getUrl() {
    return url;
  }

  public String getBackColor() {
    return backColor;
  }

  public String getTextColor() {
    return textColor;
  }

  /**
   * Runs on the UI thread with the value requestAd returned, either the JSON text or an empty
   * string.
   */
  @Override
  protected void onPostExecute(final String adJson) {
    setResult(adJson);
  }

  @Override
  protected void onPreExecute() {
    resetDefaults();
  }
}
