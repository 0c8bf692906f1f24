/*
 * Stand-in for the framework type com.lf.commons.net.HttpClient, which is not available here.
 */
package com.lf.commons.net;

public class HttpClient {
}
