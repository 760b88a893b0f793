// Stand-in for the Millennial Media ad SDK request: carries nothing.
package com.millennialmedia.android;

public class MMRequest {
}
