package com.norratia.oauth.client.service;

import com.norratia.oauth.client.model.AuthRequest;

/** Finishes a sign-in once its redirect has completed the request; the caller hands it in. */
public interface AuthService {
   void completeRequest(AuthRequest request);
}
