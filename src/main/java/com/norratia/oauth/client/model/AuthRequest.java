package com.norratia.oauth.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** A pending sign-in request; the redirect that ends sign-in completes it with its parameters. */
public class AuthRequest {
   private final Map<String, String> parameters = new LinkedHashMap<>();

   public void setParameter(String name, String value) {
      parameters.put(name, value);
   }

   /** The redirect's parameters (e.g. code, access_token, state, error), in the URL's order. */
   public Map<String, String> getParameters() {
      return parameters;
   }
}
