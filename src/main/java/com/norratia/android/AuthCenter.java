package com.norratia.android;

/** Completes sign-in requests from the redirect URLs that the sign-in pages end on. */
public class AuthCenter {
}
