/*
 * Compares the app's version with the server's. The body carries a type and a version. prepare
 * chooses between the base class's usual URI building, used for the mock environment, and a
 * version compare address taken from the preferences.
 */
package com.prireto.jaguar.api.request;

import com.google.inject.Inject;
import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Preferences;
import com.squareup.okhttp.Headers;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckTransaction extends BodyRequest {

  /**
   * A concrete Preferences instance, used only by prepare.
   */
  @Inject Preferences preferences2;

  @Override protected String getPath() {
    return "app-version-check/compare";
  }

  @Override
  protected void fillBody( final JSONObject jsonBody ) {
    try {
      jsonBody.put("type", getParameter2(Operation.Parameter.TYPE));
      jsonBody.put("version", getParameter2(Operation.Parameter.VERSION));
    }
    catch (final JSONException e) {
      handleBuildError(e);
    }
  }

  @Override
  protected void addHeaders(Headers.Builder headers) {
    super.addHeaders( headers );
  }

  // Only the mock environment builds the URI the usual way; otherwise the version compare address is used
  @Override protected void prepare() {
    final StringBuilder signatureKey         = new StringBuilder();
    final ServerEnvironment serverEnvironment = preferences2.getTargetServerType();
    // With no stored environment, the fallback compares two different constants and is false, so
    // the compare address branch runs.
    final boolean isDemo = ( serverEnvironment != null ) ? "MOCK".equalsIgnoreCase( serverEnvironment.name()) : "PRODUnsigned".equalsIgnoreCase( "MOCK" );
    if( isDemo )
    {
      super.prepare();
    }
    else {
      // The returned string becomes the whole URI, so getPath is not used here; URI.create throws
      // IllegalArgumentException for a malformed address.
      final String url = preferences2.getVersionCompareUrlAddress( "https://api.example/portal-owner-web/app-version-check/compare" );
      signatureKey.append( url );
      uri = URI.create( signatureKey.toString());
    }
  }
}
