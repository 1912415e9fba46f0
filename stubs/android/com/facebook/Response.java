// Stand-in for the Facebook SDK 3.x com.facebook.Response: no Graph API call is made, so it
// carries nothing. Not the real SDK.
package com.facebook;

public class Response {
}
