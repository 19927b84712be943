package com.norratia.android;

import android.net.Uri;

import com.norratia.oauth.client.model.AuthRequest;
import com.norratia.oauth.client.service.AuthService;

/** Completes sign-in requests from the redirect URLs that the sign-in pages end on. */
public class AuthCenter {

   /** Reads the redirect URL's query and fragment parameters into the request. */
   public static void handleRedirect(String url, AuthRequest request) {
      int hash = url.indexOf('#');
      String beforeFragment = hash < 0 ? url : url.substring(0, hash);
      int question = beforeFragment.indexOf('?');
      if(question >= 0) {
         readParameters(beforeFragment.substring(question + 1), request);
      }
      if(hash >= 0) {
         readParameters(url.substring(hash + 1), request);
      }
   }

   /** As handleRedirect, then hands the completed request to the service. */
   public static void handleAuthRedirect(String url, AuthRequest request, AuthService service) {
      handleRedirect(url, request);
      service.completeRequest(request);
   }

   // name=value pairs joined by '&', form-encoded ('+' is a space).
   private static void readParameters(String encoded, AuthRequest request) {
      for(String pair : encoded.split("&")) {
         if(pair.isEmpty()) {
            continue;
         }
         int equals = pair.indexOf('=');
         String name = equals < 0 ? pair : pair.substring(0, equals);
         String value = equals < 0 ? "" : pair.substring(equals + 1);
         request.setParameter(decode(name), decode(value));
      }
   }

   private static String decode(String text) {
      return Uri.decode(text.replace('+', ' '));
   }
}
